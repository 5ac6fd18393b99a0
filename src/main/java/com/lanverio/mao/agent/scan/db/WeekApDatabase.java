/*
 * Keeps weekly usage for each access point in a SQLite table keyed by a unique BSSID, plus an
 * in-memory cache ordered by accumulated duration. getInstance opens the database once and prunes
 * expired rows, and pruning also loads the cache. upsertRecord replaces a row's figures with the
 * given record, tracks how many weeks the row has spanned, then reloads. Each reload ranks rows
 * and deletes those past the top 100, so the table is trimmed on every write. All database and
 * cache work runs under one lock object.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.log.DebugReporter;

import java.util.ArrayList;
import java.util.Iterator;

public final class WeekApDatabase {
	
	private final String logTag = "XAPWeekDatabase@" +Integer.toHexString(this.hashCode());
    /**
     * One row per BSSID, and weeks starts at 1 for a new row.
     */
    static final String createTableSql =
        "CREATE TABLE IF NOT EXISTS weekap ("
        + WeekApColumn.weeks.name() + " INTEGER DEFAULT 1,"
    	+ WeekApColumn.timestamp.name() + " LONG DEFAULT 0,"
    	+ WeekApColumn.bssid.name() + " TEXT NOT NULL UNIQUE,"
        + WeekApColumn.ssid.name() + " TEXT,"
    	+ WeekApColumn.accumulatedDuration_sec.name() + " LONG DEFAULT 0,"
        + WeekApColumn.weekDuration_sec.name() + " LONG DEFAULT 0,"
        + WeekApColumn.weekSysBytes.name() + " LONG DEFAULT 0,"
        + WeekApColumn.weekAvgCoTpInKbps + " INTEGER DEFAULT 0"
        + ");";
    
    /**
     * Cache of the top 100 rows by accumulated duration, each carrying its 1-based rank.
     */
    private ArrayList records;

    private WeekApDatabaseHelper helper;
    private SQLiteDatabase database;
    private Object lock;

    private static int instanceCount = 0;

    private WeekApDatabase(Context context) {
    	helper = new WeekApDatabaseHelper(context, "xapweekdb.db");
    }

    private static WeekApDatabase instance = null;

    /**
     * Class-synchronized and built once with the first Context; lock and records are set up before
     * pruneExpired, which needs both and also fills the cache.
     */
    public static synchronized WeekApDatabase getInstance(Context context) {
        if (instance == null) {
        	instance = new WeekApDatabase(context);
            instance.database = instance.helper.getWritableDatabase();
            instance.lock = new Object();
            instance.records = new ArrayList();
            instance.pruneExpired();
        }
        instanceCount++;

        return instance;
    }
    
	/**
	 * Reloads the cache in descending accumulated duration and deletes rows ranked past 100 in the
	 * same pass, so a reload can shrink the table.
	 */
	private void loadRecords() {
		synchronized(this.lock) {
			if(this.database != null && this.database.isOpen()) {
				Cursor cursor = this.database.query("weekap", null, null, null, null, null,
						WeekApColumn.accumulatedDuration_sec.name() + " desc");
				this.records.clear();
				
				// Logged on every reload, with no debug check, and counted before any rows are
				// deleted.
				AgentLog.logError("PROJX", this.logTag, "XDB5 count: " + cursor.getCount());
				
				if(cursor.moveToFirst()) {
					int rank = 0;
					do {
						WeekApRecord r = new WeekApRecord();

						r.weeks = cursor.getInt(cursor.getColumnIndex(WeekApColumn.weeks.name()));
						r.timestamp = cursor.getLong(cursor.getColumnIndex(WeekApColumn.timestamp.name()));
						r.bssid = cursor.getString(cursor.getColumnIndex(WeekApColumn.bssid.name()));
                        r.ssid = cursor.getString(cursor.getColumnIndex(WeekApColumn.ssid.name()));
						r.accumulatedDurationSec = cursor.getLong(cursor.getColumnIndex(WeekApColumn.accumulatedDuration_sec.name()));
						r.weekDurationSec = cursor.getLong(cursor.getColumnIndex(WeekApColumn.weekDuration_sec.name()));
						r.weekSysBytes = cursor.getLong(cursor.getColumnIndex(WeekApColumn.weekSysBytes.name()));
                        r.weekAvgTpKbps = cursor.getInt(cursor.getColumnIndex(WeekApColumn.weekAvgCoTpInKbps.name()));

                        // Keep the top 100 by accumulated duration, drop the rest
                        if(++rank <= 100) {
							r.rank = rank;
							records.add(r);
						} else {
							this.database.delete("weekap", WeekApColumn.bssid.name() + "=?",
									new String[] { r.bssid });
						}
						
						if(AgentConfig.isDebug()) { AgentLog.logError("PROJX", this.logTag, "XDB5 read: " + r.toString()); }						
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		}
	}

	/**
	 * Deletes rows whose weeks exceed 12 or whose timestamp DateUtil.daysBetween puts more than 30
	 * days from now, then reloads the cache. Only bssid, weeks and timestamp are read for this
	 * decision.
	 */
	public final void pruneExpired() {
		synchronized(this.lock) {
			if(this.database != null && this.database.isOpen()) {
				Cursor cursor = this.database.query("weekap", null, null, null, null, null,
                        WeekApColumn.bssid.name() + " desc");
				this.records.clear();
				if(cursor.moveToFirst()) {
					do {
						WeekApRecord r = new WeekApRecord();

						r.bssid = cursor.getString(cursor.getColumnIndex(WeekApColumn.bssid.name()));
                        r.weeks = cursor.getInt(cursor.getColumnIndex(WeekApColumn.weeks.name()));
                        r.timestamp = cursor.getLong(cursor.getColumnIndex(WeekApColumn.timestamp.name()));

						// Example: a row with weeks 13 is removed whatever its date; a row with
						// weeks 3 is removed once daysBetween reports 31.
						if(r.weeks > 12 || DateUtil.daysBetween(System.currentTimeMillis(), r.timestamp) > 30) {
							this.database.delete("weekap", WeekApColumn.bssid.name() + "=?",
									new String[] { r.bssid });
							if(AgentConfig.isDebug()) { AgentLog.logError("PROJX", this.logTag, "XDB5 remove: " + r.toString()); }
						}						
					} while(cursor.moveToNext());
				}
				cursor.close();
				loadRecords();
			}
		}
	}

    /**
     * Writes the given figures for the BSSID, replacing the stored ones rather than adding to
     * them, and decides timestamp and weeks itself. It returns without writing if the record, its
     * SSID or its BSSID is null, or if the database is closed.
     */
    public final void upsertRecord(WeekApRecord record) {
        if(record == null || record.ssid == null || record.bssid == null) {
			return;
		}

        long timestamp;
        int weeks;

        synchronized(this.lock) {
            if(this.database == null || !this.database.isOpen()) {
                return;
            }

            ContentValues cv = new ContentValues();

            cv.put(WeekApColumn.ssid.name(), record.ssid);
            cv.put(WeekApColumn.bssid.name(), record.bssid);
            cv.put(WeekApColumn.accumulatedDuration_sec.name(), record.accumulatedDurationSec);
            cv.put(WeekApColumn.weekDuration_sec.name(), record.weekDurationSec);
            cv.put(WeekApColumn.weekSysBytes.name(), record.weekSysBytes);
            cv.put(WeekApColumn.weekAvgCoTpInKbps.name(), record.weekAvgTpKbps);

            // Existence comes from the table but the stored row comes from the cache, so this
            // relies on loadRecords having run after every write.
            if(exists(WeekApColumn.bssid.name(), record.bssid)) {
                if(AgentConfig.isDebug()) { AgentLog.logError("PROJX", this.logTag, "XDB5 update: " + record.timestamp + " " + record.ssid + " " + record.bssid); }

                WeekApRecord r = findRecord(record.bssid);
                // The stored timestamp marks the start of the row's current week.
                long days = DateUtil.daysBetween(record.timestamp, r.timestamp);

                // More than six days since the stored week start: a new week begins
                if(days > 6) {
                    // Example: if daysBetween gives 8, the week start moves to the record's time
                    // and weeks goes from 1 to 2; if it gives 5, both keep their stored values.
                    timestamp = record.timestamp;
                    weeks = r.weeks + 1;
                } else {
                    timestamp = r.timestamp;
                    weeks = r.weeks;
                }

                cv.put(WeekApColumn.timestamp.name(), timestamp);
                cv.put(WeekApColumn.weeks.name(), weeks);
                this.database.update("weekap", cv, WeekApColumn.bssid.name() + "=?", new String[] { record.bssid });
            } else {
                // A new row starts its first week at the record's time.
                timestamp = record.timestamp;
                weeks = 1;

                if(AgentConfig.isDebug()) { AgentLog.logError("PROJX", this.logTag, "XDB5 insert: " + record.timestamp + " " + record.ssid + " " + record.bssid); }

                cv.put(WeekApColumn.weeks.name(), weeks);
                cv.put(WeekApColumn.timestamp.name(), timestamp);

                // insertOrThrow throws rather than returning -1 when the insert fails, for example
                // on a duplicate BSSID.
                this.database.insertOrThrow("weekap", null, cv);
            }

            if(AgentConfig.isDebug()) {
                String logmsg = "";

                logmsg += DateUtil.formatDate(record.timestamp, "yyyy-MM-dd kk:mm:ss");
                logmsg += " [" + weeks + "] ";
                logmsg += record.ssid + " " + record.bssid;
                logmsg += " / accumulated duration " + record.accumulatedDurationSec;
                logmsg += " week duration " + record.weekDurationSec;
                logmsg += " week bytes " + record.weekSysBytes;
                logmsg += " tp " + record.weekAvgTpKbps;
                // Debug summary of this write, including the weeks value chosen above, passed to
                // reportOnce with fixed extra arguments.
                DebugReporter.reportOnce("UPDATE WEEK DB: " + logmsg, false, 0, 1020201005L);
            }

            // Reloads so the cache, the ranks and the 100-row cap all reflect this write.
            loadRecords();
        }
    }
	
	/**
	 * Runs a bound-parameter query for a row where field equals value, and returns false for a
	 * null value or a closed database. field is concatenated into the SQL, so only column names
	 * are passed.
	 */
	private boolean exists(String field, String value) {
		boolean result = false;
		
		if(this.database != null && this.database.isOpen()) {
			Cursor cursor = null;
			
			if(value != null) {
				cursor = this.database.query("weekap", null, field + "=?", new String[] { value }, null, null, null);
			}
			
			if(cursor != null && cursor.moveToFirst()) {
				result = true;
			}
			
			if(cursor != null) { 
				cursor.close(); 
			}
		}
		
		return result;
	}
	
	/**
	 * Scans the cache for the first record with this BSSID. It returns null if none is found,
	 * which includes rows ranked past 100. Callers hold lock.
	 */
	private WeekApRecord findRecord(String bssid) {
		if(bssid == null || this.records == null) {
			return null;
		}
		
		Iterator i = this.records.iterator();
		while(i.hasNext()) {
			WeekApRecord r = (WeekApRecord)i.next();
			if(r.bssid.equals(bssid)) {
				return r;
			}
		}
		
		return null;
	}
}
