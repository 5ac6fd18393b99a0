/*
 * Opens the access point database file at schema version 3 for ApDatabase. onCreate builds the
 * aplist table from ApDatabase.createTableSql, and onUpgrade adds columns in place for the 1 to 2,
 * 2 to 3 and 1 to 3 steps.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;

final class ApDatabaseHelper extends SQLiteOpenHelper {
	private final String logTag = "XAPDatabaseHelper@" + Integer.toHexString(hashCode());
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions.
	 * onUpgrade then needs a branch for each pair, since any other pair changes nothing.
	 */
	private static final int DATABASE_VERSION = 3;

	public ApDatabaseHelper(Context context, String dbFileName) {
		super(context, dbFileName, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		AgentLog.logWarning("PROJX", logTag, "onCreate");
		db.execSQL(ApDatabase.createTableSql);
	}

	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentLog.logWarning("PROJX", logTag, "Downgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// onCreate uses CREATE TABLE IF NOT EXISTS, so an existing aplist table and its rows stay
		// as they are.
		onCreate(db);
		DebugReporter.report("Downgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AgentLog.logWarning("PROJX", logTag, "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		/*
		 * upgrade function
		 */
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.connectedNum.name() + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.weekDuration.name() + " LONG DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.weekSysBytes.name() + " LONG DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.weekAvgCocoaTp.name() + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.weekTimestamp.name() + " Long DEFAULT 0");
		} else if (oldVersion == 2 && newVersion == 3) {
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.linkspeed.name() + " INTEGER DEFAULT 0");
		} else if (oldVersion == 1 && newVersion == 3) {
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.connectedNum.name() + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.weekDuration.name() + " LONG DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.weekSysBytes.name() + " LONG DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.weekAvgCocoaTp.name() + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.weekTimestamp.name() + " Long DEFAULT 0");
			db.execSQL("ALTER TABLE aplist ADD COLUMN " + ApColumn.linkspeed.name() + " INTEGER DEFAULT 0");
		}
	}
}
