/*
 * Creates and versions the SQLite database behind UsageTracker: a new database gets the usage
 * table from UsageTracker.createTableSql, a downgrade drops the table and builds it again, and an
 * upgrade only logs.
 */
package com.lanverio.cleanwifi.ui.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.agent.ans.log.AgentLog;

final class UsageDatabaseHelper extends SQLiteOpenHelper{

	private final String logTag= "XAPDatabaseHelper@" + Integer.toHexString(super.hashCode());

	public UsageDatabaseHelper(Context context, String name){
		// Schema version 1 with no cursor factory, so the platform's default cursor is used.
		super(context, name, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db){
		db.execSQL(UsageTracker.createTableSql);
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		AgentLog.logDebug("PROJX", logTag, "Downgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS usage");
		onCreate(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		AgentLog.logDebug("PROJX", logTag, "Upgrading from version " + oldVersion + " to " + newVersion);
	}
}
