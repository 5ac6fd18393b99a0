/*
 * Opens the daily summary database file at schema version 1 and creates its table on first use.
 * When the stored version differs, both upgrade and downgrade log and re-run the create statement,
 * which adds the table only if it is absent. A downgrade also sends a debug report.
 */
package com.lanverio.mao.agent.aat.web.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class BbSummaryDbHelper extends SQLiteOpenHelper {
	private final String logTag = "XDailyBBSummaryDatabaseHelper@" + Integer.toHexString(this.hashCode());
	
	public BbSummaryDbHelper(Context context, String databaseName) {
		// SQLiteOpenHelper compares this version 1 with the stored version to choose onCreate,
		// onUpgrade or onDowngrade.
		super(context, databaseName, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Logger.logWarning("PROJX", logTag, "onCreate");

		db.execSQL(BbSummaryDatabase.CREATE_TABLE_SQL);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
	        int newVersion) {
		Logger.logWarning("PROJX", logTag, "Upgrading from version " +
		        oldVersion + " to " + newVersion +
		        ", which will destroy all old data");

		onCreate(db);
	}

	/**
	 * Overriding this replaces SQLiteOpenHelper's default behaviour, which throws on a downgrade.
	 */
	@Override
	public final void onDowngrade(SQLiteDatabase db, int oldVersion,
	        int newVersion) {
	    Logger.logWarning("PROJX", logTag,
	        "Downgrading from version " + oldVersion + " to " + newVersion + 
	        ", which will destroy all old data");

		onCreate(db);
		
		DebugReporter.report("Downgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
	}
}
