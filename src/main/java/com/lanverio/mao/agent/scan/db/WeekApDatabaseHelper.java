/*
 * Opens xapweekdb.db at schema version 1 for WeekApDatabase and creates the weekap table when the
 * file is new. Upgrade and downgrade both re-run the same create statement, and because of IF NOT
 * EXISTS an existing table and its rows stay in place. Downgrade also reports through
 * DebugReporter.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;

final class WeekApDatabaseHelper extends SQLiteOpenHelper {

    private final String logTag = "XWeekAPDatabaseHelper@" + Integer.toHexString(this.hashCode());
	public WeekApDatabaseHelper(Context context, String name){
		// No cursor factory is passed; version 1 is the number the upgrade and downgrade callbacks
		// compare against.
		super(context, name, null, 1);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		AgentLog.logWarning("PROJX", this.logTag, "onCreate");
        db.execSQL(WeekApDatabase.createTableSql);
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentLog.logWarning("PROJX", this.logTag, "Downgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		onCreate(db);
		DebugReporter.report("Downgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentLog.logWarning("PROJX", this.logTag, "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		onCreate(db);
	}
}
