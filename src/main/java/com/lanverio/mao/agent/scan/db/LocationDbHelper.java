/*
 * Opens locationnetwork.db for LocationDatabase at schema version 1, creating its table with
 * LocationDatabase.createTableSql on first use.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;

final class LocationDbHelper extends SQLiteOpenHelper {
	
	private final String tag = "XLocationDatabaseHelper@" + Integer.toHexString(this.hashCode());
	
	public LocationDbHelper(Context context, String name) {
		// SQLiteOpenHelper compares 1 with the stored version and calls onUpgrade or onDowngrade
		// when they differ.
		super(context, name, null, 1);
	}
		
	@Override
	public final void onCreate(SQLiteDatabase db) {
		AgentLog.logWarning("PROJX", tag, "onCreate");
		db.execSQL(LocationDatabase.createTableSql);		
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentLog.logWarning("PROJX", tag, "Upgrading from version " + oldVersion
		 						+ " to " + newVersion);
	}
	
	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentLog.logWarning("PROJX", tag, "Downgrading from version " + oldVersion + " to "
			     					+ newVersion + ", which will destroy all old data");
		// Reruns the CREATE TABLE IF NOT EXISTS statement, then reports the downgrade.
		onCreate(db);

		DebugReporter.report("Downgrading from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
	};

}
