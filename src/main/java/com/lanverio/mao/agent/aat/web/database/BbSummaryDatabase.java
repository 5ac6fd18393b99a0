/*
 * Keeps one row of counters per day string in a SQLite table, plus an in-memory copy of all rows.
 * getInstance builds the single instance, opens the database through the helper and fills the
 * copy. saveRecord then either adds a record's counters onto the existing row for the same day or
 * inserts a new row, and reloads the copy afterwards. One lock object guards both the database
 * handle and the copy. Because saveRecord reads the old totals from the copy, the copy must match
 * the table before each merge.
 */
package com.lanverio.mao.agent.aat.web.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public final class BbSummaryDatabase
{
	/**
	 * The UNIQUE constraint on sdate allows at most one row per day string, which the merge in
	 * saveRecord relies on; date is kept as a number and used for ordering.
	 */
	final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS bbsummary (" + BbSummaryColumn.date.name()
            + " LONG DEFAULT 0," + BbSummaryColumn.sdate.name() + " TEXT NOT NULL UNIQUE"
            + "," + BbSummaryColumn.bbCount.name() + " INT DEFAULT 0," + BbSummaryColumn.xCellBytes.name()
            + " LONG DEFAULT 0," + BbSummaryColumn.sCellBytes.name() + " LONG DEFAULT 0);";
	
	private final String logTag = "XDailyBBSummaryDatabase@" + Integer.toHexString(this.hashCode());

	/**
	 * Counts getInstance calls, including the first.
	 */
	private static int instanceCount = 0;
	private static BbSummaryDatabase instance = null;
	
	private SQLiteDatabase database;
	private BbSummaryDbHelper helper;
	
	/**
	 * Cache of BbSummaryRecord rows, newest date first, rebuilt in full by loadRecords.
	 */
	private ArrayList records;
	
	/**
	 * Guards both the database handle and the cache; it is created in getInstance before the first
	 * loadRecords, which synchronizes on it.
	 */
	private Object lock;
	
	private BbSummaryDatabase(Context context)
	{
		this.helper = new BbSummaryDbHelper(context, "xdailybbsummarydb.db");
	}
	
	/**
	 * Class-level synchronization makes the null check and construction atomic, so concurrent
	 * first calls share one instance. The lock and the list are assigned before loadRecords runs
	 * because it needs both; later calls ignore the context.
	 */
	public static synchronized BbSummaryDatabase getInstance(Context context)
	{
		if (instance == null) {
			instance = new BbSummaryDatabase(context);
			instance.database = instance.helper.getWritableDatabase();
			instance.lock = new Object();
			instance.records = new ArrayList();
			instance.loadRecords();
		}
		
		instanceCount++;
		
		return instance;
	}
	
	/**
	 * Replaces the cache with every table row ordered by date descending, and does nothing if the
	 * database is missing or closed. It is also called with the lock already held from saveRecord,
	 * which works because Java monitors are reentrant.
	 */
	private void loadRecords()
	{
		synchronized (lock) {
			if (database == null || database.isOpen() == false) {
				return;
			}
			
			Cursor cursor = database.query("bbsummary", null, null, null, null, null, BbSummaryColumn.date.name() + " desc");
			
			records.clear();
			
			if (cursor.moveToFirst()) {
				do {
					BbSummaryRecord record = new BbSummaryRecord();
					
					record.date = cursor.getLong(cursor.getColumnIndex(BbSummaryColumn.date.name()));
					record.dateString = cursor.getString(cursor.getColumnIndex(BbSummaryColumn.sdate.name()));
					record.bbCount = cursor.getInt(cursor.getColumnIndex(BbSummaryColumn.bbCount.name()));
					record.xCellBytes = cursor.getLong(cursor.getColumnIndex(BbSummaryColumn.xCellBytes.name()));
					record.sCellBytes = cursor.getLong(cursor.getColumnIndex(BbSummaryColumn.sCellBytes.name()));
					
					records.add(record);
					
					if (AgentConfig.isDebug()) {
						Logger.logInfo("PROJX", logTag, "XDB6 read: " + record.toString());
					}
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
	}
	
	/**
	 * Merges a day's counters into storage. Example: the stored row for the same day has bbCount 3
	 * and xCellBytes 1000; saving bbCount 2 and xCellBytes 500 writes 5 and 1500. A null record or
	 * a date of zero or less is dropped silently.
	 */
	public final void saveRecord(BbSummaryRecord record)
	{
		Cursor c = null;
		
		if (record == null || record.date <= 0) {
			return;
		}
		
		synchronized (lock) {
			if (database == null || database.isOpen() == false) {
				return;
			}
			
			// sdate and date are put for both branches, so an update also overwrites date with the
			// incoming record's value.
			ContentValues values = new ContentValues();
			
			String dateString = record.dateString;
			values.put(BbSummaryColumn.sdate.name(), record.dateString);
			values.put(BbSummaryColumn.date.name(), record.date);
			
			boolean found = false;
			
			if (database != null && database.isOpen()) {
				// A null dateString skips the lookup and goes to the insert branch, where the NOT
				// NULL column makes insertOrThrow throw.
				if (dateString != null) {
					c = database.query("bbsummary", null,
					    BbSummaryColumn.sdate.name() + "=?",
                        new String[] { dateString }, null, null, null);
				}
				
				if (c != null && c.moveToFirst()) {
					found = true;
				}
			}
			
			// The cursor is only needed to learn whether a row exists; the old totals come from
			// the cache below.
			if (c != null) {
				c.close();
			}

			
			if (found) {
				// Old totals come from whatever loadRecords last read, not from the cursor.
				BbSummaryRecord r = findRecord(record.dateString);
				int bbCount = (record.bbCount + r.bbCount);
				values.put(BbSummaryColumn.bbCount.name(), bbCount);
				long xCellBytes = (record.xCellBytes + r.xCellBytes);
				values.put(BbSummaryColumn.xCellBytes.name(), xCellBytes);
				long sCellBytes = (record.sCellBytes + r.sCellBytes);
				values.put(BbSummaryColumn.sCellBytes.name(), sCellBytes);
				
				if (AgentConfig.isDebug()) {
					Logger.logInfo("PROJX", logTag, "XDB6 updated: " + record.dateString + " " + record.bbCount + " " + record.xCellBytes + " " + record.sCellBytes);
				}
				database.update("bbsummary", values, BbSummaryColumn.sdate.name() + "=?", new String[] { record.dateString });
			} else {
				values.put(BbSummaryColumn.bbCount.name(), record.bbCount);
				values.put(BbSummaryColumn.xCellBytes.name(), record.xCellBytes);
				values.put(BbSummaryColumn.sCellBytes.name(), record.sCellBytes);
				
				if (AgentConfig.isDebug()) {
					Logger.logInfo("PROJX", logTag, "XDB6 insert: " + record.dateString + " " + record.bbCount + " " + record.xCellBytes + " " + record.sCellBytes);
				}
				// insertOrThrow raises an SQLException on failure instead of returning -1.
				database.insertOrThrow("bbsummary", null, values);
			}
			
			// Reloading keeps the cache in step with the table, so the next merge adds onto the
			// new totals.
			loadRecords();
		}
	}
	
	/**
	 * Linear scan of the cache for an exact day-string match; returns null for null input or no
	 * match.
	 */
	private BbSummaryRecord findRecord(String dateOfMon)
    {
		if (dateOfMon == null || records == null) {
			return null;
		}
		
		Iterator iter = records.iterator();
		while (iter.hasNext()) {
			BbSummaryRecord record = (BbSummaryRecord) iter.next();
			if (record.dateString.equals(dateOfMon)) {
				return record;
			}
		}
		return null;
    }
}
