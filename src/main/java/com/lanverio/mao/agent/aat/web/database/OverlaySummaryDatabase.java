/*
 * Stores overlay timing rows keyed by show time in a SQLite table, plus an in-memory copy of all
 * rows. getInstance builds the single instance, opens the database and fills the copy. saveRecord
 * looks for a row with the same show time, then either updates it or inserts a new one, and
 * reloads the copy. One lock object guards both the database handle and the copy. The update takes
 * the values it keeps from the copy, so the copy must match the table.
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

public final class OverlaySummaryDatabase
{
	/**
	 * No column is UNIQUE, so one row per showTime is kept only through the lookup in saveRecord;
	 * sdate can repeat across rows.
	 */
	final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS overlaybbsummary (" +
			OverlaySummaryColumn.showTime.name() + " LONG DEFAULT 0," +
			OverlaySummaryColumn.sdate.name() + " TEXT NOT NULL," +
			OverlaySummaryColumn.hideTime.name() + " LONG DEFAULT 0," +
            OverlaySummaryColumn.bbStartCallTime.name() + " LONG DEFAULT 0," +
            OverlaySummaryColumn.bbStartTime.name() + " LONG DEFAULT 0," +
            OverlaySummaryColumn.bbEndTime.name() + " LONG DEFAULT 0," +
            OverlaySummaryColumn.avgWifiResponseTime.name() + " LONG DEFAULT 0," +
            OverlaySummaryColumn.avgCellResponseTime.name() + " LONG DEFAULT 0);";

	private final String logTag = "XOverlayBBSummaryDatabase@" + Integer.toHexString(this.hashCode());
	
	private static int instanceCount = 0;
	private static OverlaySummaryDatabase instance = null;
	
	private SQLiteDatabase database;
	private OverlaySummaryDbHelper helper;
	
	/**
	 * Cache of OverlaySummaryRecord rows, newest showTime first.
	 */
	private ArrayList records;
	
	/**
	 * Shared by loadRecords and saveRecord, and must exist before the first loadRecords call.
	 */
	private Object lock;
	
	private OverlaySummaryDatabase(Context context)
	{
		this.helper = new OverlaySummaryDbHelper(context, "xoverlaybbsummarydb.db");
	}
	
	/**
	 * Synchronized on the class so concurrent first calls create one instance. The lock and the
	 * list are assigned before loadRecords needs them, and later calls ignore the context.
	 */
	public static synchronized OverlaySummaryDatabase getInstance(Context context)
	{
		if (instance == null) {
			instance = new OverlaySummaryDatabase(context);
			instance.database = instance.helper.getWritableDatabase();
			instance.lock = new Object();
			instance.records = new ArrayList();
			instance.loadRecords();
		}
		
		instanceCount++;
		
		return instance;
	}
	
	/**
	 * Rebuilds the cache from every row ordered by showTime descending, and skips the rebuild if
	 * the database is missing or closed. It is reentrant when called from saveRecord under the
	 * same lock.
	 */
	private void loadRecords()
	{
		synchronized (lock) {
			if (database == null || database.isOpen() == false) {
				return;
			}
			
			Cursor cursor = database.query("overlaybbsummary", null, null, null, null, null, OverlaySummaryColumn.showTime.name() + " desc");
			
			records.clear();
			
			if (cursor.moveToFirst()) {
				do {
					OverlaySummaryRecord record = new OverlaySummaryRecord();
					
					record.showTime = cursor.getLong(cursor.getColumnIndex(OverlaySummaryColumn.showTime.name()));
					record.dateString = cursor.getString(cursor.getColumnIndex(OverlaySummaryColumn.sdate.name()));
					record.hideTime = cursor.getLong(cursor.getColumnIndex(OverlaySummaryColumn.hideTime.name()));
					record.bbStartCallTime = cursor.getLong(cursor.getColumnIndex(OverlaySummaryColumn.bbStartCallTime.name()));
					record.bbStartTime = cursor.getLong(cursor.getColumnIndex(OverlaySummaryColumn.bbStartTime.name()));
					record.bbEndTime = cursor.getLong(cursor.getColumnIndex(OverlaySummaryColumn.bbEndTime.name()));
					record.avgWifiResponseTime = cursor.getLong(cursor.getColumnIndex(OverlaySummaryColumn.avgWifiResponseTime.name()));
					record.avgCellResponseTime = cursor.getLong(cursor.getColumnIndex(OverlaySummaryColumn.avgCellResponseTime.name()));
					
					records.add(record);
				} while (cursor.moveToNext());
				
				// Logs once per load, after all rows, rather than once per row.
				if (AgentConfig.isDebug()) {
					Logger.logInfo("PROJX", logTag, "XDB7 read");
				}
			}
			
			cursor.close();
		}
	}
	
	/**
	 * Upserts by showTime; a null record or a showTime of zero or less is ignored.
	 */
	public final void saveRecord(OverlaySummaryRecord record)
	{
		Cursor cursor = null;
		
		if (record == null || record.showTime <= 0) {
			return;
		}
		
		synchronized (lock) {
			if (database == null || database.isOpen() == false) {
				return;
			}
			
			ContentValues values = new ContentValues();

			// sdate goes into both branches, so an update rewrites the day string from the
			// incoming record.
			values.put(OverlaySummaryColumn.sdate.name(), record.dateString);

			long showTime = record.showTime;
			
			boolean found = false;
			if (database != null && database.isOpen()) {
				if (showTime != 0) {
					// Concatenating the long gives a plain numeric clause such as showTime=1234,
					// so no quoting is needed.
					cursor = database.query("overlaybbsummary", null, OverlaySummaryColumn.showTime.name() + "=" + showTime, null, null, null, null);
				}

				if (cursor != null && cursor.moveToFirst()) {
					found = true;
				}
			}
			
			if (cursor != null) {
				cursor.close();
			}	
			
			if (found) {
				// On update, hideTime and the three bb timing columns are rewritten with the
				// cached stored values; only the two averages take incoming values. Example:
				// stored hideTime 500 with average 0, and incoming hideTime 900 with
				// avgWifiResponseTime 40, leave hideTime at 500 and set the average to 40.
				OverlaySummaryRecord r = findRecord(record.showTime);
				long hideTime = r.hideTime;
				values.put(OverlaySummaryColumn.hideTime.name(), hideTime);
				long bbStartCallTime = r.bbStartCallTime;
				values.put(OverlaySummaryColumn.bbStartCallTime.name(), bbStartCallTime);
				long bbStartTime = r.bbStartTime;
				values.put(OverlaySummaryColumn.bbStartTime.name(), bbStartTime);
				long bbEndTime = r.bbEndTime;
				values.put(OverlaySummaryColumn.bbEndTime.name(), bbEndTime);
				long avgWifiResponseTime = record.avgWifiResponseTime;
				values.put(OverlaySummaryColumn.avgWifiResponseTime.name(), avgWifiResponseTime);
				long avgCellResponseTime = record.avgCellResponseTime;
				values.put(OverlaySummaryColumn.avgCellResponseTime.name(), avgCellResponseTime);
				
				if (AgentConfig.isDebug()) {
					Logger.logInfo("PROJX", logTag, "XDB7 updated: " + record.dateString + " " + record.showTime + " " + record.hideTime + " " + record.bbStartCallTime + " " + record.bbStartTime + " " + record.bbEndTime + " " + record.avgWifiResponseTime + " " + record.avgCellResponseTime);
				}
				// This where clause matches every row with this showTime, since the column is not
				// unique.
				database.update("overlaybbsummary", values, OverlaySummaryColumn.showTime.name() + "=" + record.showTime, null);
			} else {
				values.put(OverlaySummaryColumn.showTime.name(), record.showTime);
                values.put(OverlaySummaryColumn.hideTime.name(), record.hideTime);
                values.put(OverlaySummaryColumn.bbStartCallTime.name(), record.bbStartCallTime);
                values.put(OverlaySummaryColumn.bbStartTime.name(), record.bbStartTime);
                values.put(OverlaySummaryColumn.bbEndTime.name(), record.bbEndTime);
                values.put(OverlaySummaryColumn.avgWifiResponseTime.name(), record.avgWifiResponseTime);
                values.put(OverlaySummaryColumn.avgCellResponseTime.name(), record.avgCellResponseTime);
				
				if (AgentConfig.isDebug()) {
					Logger.logInfo("PROJX", logTag, "XDB7 insert: " + record.dateString + " " + record.showTime + " " + record.hideTime + " " + record.bbStartCallTime + " " + record.bbStartTime + " " + record.bbEndTime + " " + record.avgWifiResponseTime + " " + record.avgCellResponseTime);
				}
				// insertOrThrow throws an SQLException on failure instead of returning -1.
				database.insertOrThrow("overlaybbsummary", null, values);
			}
			
			// Reloading means a later update reads the current stored values.
			loadRecords();
		}
	}
	
	/**
	 * Linear scan for the first cached row with an equal showTime; returns null for zero or no
	 * match.
	 */
	private OverlaySummaryRecord findRecord(long showTime)
    {
		if (showTime == 0 || records == null) {
			return null;
		}
		
		Iterator iter = records.iterator();
		while (iter.hasNext()) {
			OverlaySummaryRecord record = (OverlaySummaryRecord) iter.next();
			if (record.showTime == showTime) {
				return record;
			}
		}
		return null;
    }
}
