/*
 * Keeps a daily connection summary for each access point in a SQLite table keyed by a unique
 * BSSID, plus an in-memory copy of all rows. getInstance opens the database once, drops stale rows
 * and fills the cache. upsertRecord merges a sample into an existing row or inserts a new one,
 * then reloads the cache. Reads come from the cache, so findRecord and getRecords see only what
 * the last reload loaded. All database work and cache changes happen under one lock object.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.device.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;

public final class DailyApDatabase {

    private final String logTag = "XDailyAPDatabase@" + Integer.toHexString(this.hashCode());
    /**
     * The UNIQUE bssid column gives one row per access point, and upsertRecord relies on this when
     * it chooses between update and insert.
     */
    static final String createTableSql =
        "CREATE TABLE IF NOT EXISTS dailyap ("
        + DailyApColumn.date.name() + " LONG DEFAULT 0,"
        + DailyApColumn.sdate.name() + " TEXT,"
        + DailyApColumn.ssid.name() + " TEXT,"
        + DailyApColumn.bssid.name() + " TEXT NOT NULL UNIQUE,"
        + DailyApColumn.connectedFor.name() + " LONG DEFAULT 0,"
        + DailyApColumn.goodFor.name() + " LONG DEFAULT 0,"
        + DailyApColumn.disconnectedNum.name() + " INT DEFAULT 0,"
        + DailyApColumn.avgKbps.name() + " INT DEFAULT 0,"
        + DailyApColumn.level.name() + " TEXT,"
        + DailyApColumn.bbInitiatedNum.name() + " INT DEFAULT 0,"
        + DailyApColumn.usedCounts.name() + " INT DEFAULT 0,"
        + DailyApColumn.zombieAP.name() + " INT DEFAULT 0"
        + ");";
    
    /**
     * Cache of DailyApRecord rows, newest date first; only loadRecords rebuilds it, and it is read
     * under lock.
     */
    private ArrayList records;

    private DailyApDatabaseHelper helper;
    private SQLiteDatabase database;
    private Object lock;

    private static int instanceCount = 0;
    
    private DailyApDatabase(Context context) {
    	helper = new DailyApDatabaseHelper(context, "xdailyapdb.db");
    }
    private static DailyApDatabase instance = null;

    /**
     * Synchronized on the class, so only one instance is ever built; the Context from the first
     * call is kept and later ones are ignored.
     */
    public static synchronized DailyApDatabase getInstance(Context context) {
        if (instance == null) {
        	instance = new DailyApDatabase(context);
            if(AgentConfig.isDebug()) { AgentLog.logError("PROJX", instance.logTag, "XDB3 open: (sDate ssid bssid connectedFor goodFor disconnectedNum avgKbps level bbInitiatedNum usedCounts bZombie)"); }
            instance.database = instance.helper.getWritableDatabase();
            // The lock and the list must exist before pruneOld runs, since pruneOld synchronizes
            // on lock and clears records.
            instance.lock = new Object();
            instance.records = new ArrayList();
            // Pruning comes first so the cache never holds rows that pruneOld deletes; pruneOld
            // also reloads, so loadRecords runs twice on first open.
            instance.pruneOld();
            instance.loadRecords();
            
        }
        instanceCount++;

        return instance;
    }
    
	/**
	 * Rebuilds the cache from every row ordered by date descending, and does nothing if the
	 * database is closed. Callers that already hold lock can call it because Java monitors are
	 * reentrant.
	 */
	private void loadRecords() {
		synchronized(this.lock) {
			if(this.database != null && this.database.isOpen()) {
				Cursor cursor = this.database.query("dailyap", null, null, null, null, null,
						DailyApColumn.date.name() + " desc");
				this.records.clear();
				if(cursor.moveToFirst()) {
					do {
						DailyApRecord r = new DailyApRecord();

						r.date = cursor.getLong(cursor.getColumnIndex(DailyApColumn.date.name()));
                        r.sdate = cursor.getString(cursor.getColumnIndex(DailyApColumn.sdate.name()));
						r.ssid = cursor.getString(cursor.getColumnIndex(DailyApColumn.ssid.name()));
						r.bssid = cursor.getString(cursor.getColumnIndex(DailyApColumn.bssid.name()));
						r.connectedFor = cursor.getLong(cursor.getColumnIndex(DailyApColumn.connectedFor.name()));
						r.goodFor = cursor.getLong(cursor.getColumnIndex(DailyApColumn.goodFor.name()));
						r.disconnectedNum = cursor.getInt(cursor.getColumnIndex(DailyApColumn.disconnectedNum.name()));
						r.avgKbps = cursor.getInt(cursor.getColumnIndex(DailyApColumn.avgKbps.name()));
						r.level = cursor.getString(cursor.getColumnIndex(DailyApColumn.level.name()));
						r.bbInitiatedNum = cursor.getInt(cursor.getColumnIndex(DailyApColumn.bbInitiatedNum.name()));
						r.usedCounts = cursor.getInt(cursor.getColumnIndex(DailyApColumn.usedCounts.name()));
						r.zombieAP = cursor.getInt(cursor.getColumnIndex(DailyApColumn.zombieAP.name()));
                        // The table stores zombieAP as an integer, and any positive value marks
                        // the record as a zombie.
                        if(r.zombieAP > 0) { r.isZombie = true; } else { r.isZombie = false; }
						
						records.add(r);
						
						if(AgentConfig.isDebug()) { AgentLog.logVerbose("PROJX", this.logTag, "XDB3 read: " + r.toString()); }						
					} while(cursor.moveToNext());
				}
				cursor.close();
			}
		}
	}

	/**
	 * Deletes each row whose date DateUtil.daysBetween puts more than one day from now, then
	 * reloads the cache. The decision reads only date, sdate and bssid, so the debug line shows
	 * the other fields empty.
	 */
	public final void pruneOld() {
		synchronized(this.lock) {
			if(this.database != null && this.database.isOpen()) {
				Cursor cursor = this.database.query("dailyap", null, null, null, null, null,
						DailyApColumn.date.name() + " desc");
				// The cache stays empty from here until loadRecords refills it at the end.
				this.records.clear();
				if(cursor.moveToFirst()) {
					do {
						DailyApRecord r = new DailyApRecord();

						r.date = cursor.getLong(cursor.getColumnIndex(DailyApColumn.date.name()));
                        r.sdate = cursor.getString(cursor.getColumnIndex(DailyApColumn.sdate.name()));
						r.bssid = cursor.getString(cursor.getColumnIndex(DailyApColumn.bssid.name()));
                        long days = DateUtil.daysBetween(System.currentTimeMillis(), r.date);
						if(days > 1) {
							// Because bssid is unique, this removes exactly that one row.
							this.database.delete("dailyap", DailyApColumn.bssid.name() + "=?",
									new String[] { r.bssid });
							if(AgentConfig.isDebug()) { AgentLog.logError("PROJX", this.logTag, "XDB3 remove: " + r.toString()); }
						}						
					} while(cursor.moveToNext());
				}
				cursor.close();
				loadRecords();
			}
		}
	}

    /**
     * Merges one sample into the row for its BSSID. It returns without writing if the value, its
     * SSID or its BSSID is null, or if the database is closed. date, sdate, ssid, level and
     * zombieAP are overwritten by the new sample; for an existing row the counters are summed and
     * avgKbps becomes a duration-weighted blend.
     */
    public final void upsertRecord(DailyApRecord value) {
        if(value == null || value.ssid == null || value.bssid == null) {
            return;
        }

        synchronized(this.lock) {
            if(this.database == null || !this.database.isOpen()) {
                return;
            }

            ContentValues cv = new ContentValues();

            cv.put(DailyApColumn.date.name(), value.date);
            cv.put(DailyApColumn.sdate.name(), value.sdate);
            // Strip surrounding quotes from the SSID
            String ssid = value.ssid;
            // Example: the quoted SSID "\"Home\"" splits into ["", "Home"], so "Home" is stored;
            // an unquoted "Home" splits into one element and is kept as is.
            if (value.ssid != null) {
                String[] a = value.ssid.split("\"");
                if (a != null && 1 < a.length) {
                    ssid = a[1];
                }
            }
            cv.put(DailyApColumn.ssid.name(), ssid);
            cv.put(DailyApColumn.bssid.name(), value.bssid);
            cv.put(DailyApColumn.level.name(), value.level);
            cv.put(DailyApColumn.zombieAP.name(), value.zombieAP);

            // Existence is checked in the table, but the old values come from the cache through
            // findRecord, so the cache must match the table; every write path ends with
            // loadRecords to keep it that way.
            if (exists(DailyApColumn.bssid.name(), value.bssid)) {
                DailyApRecord existing = findRecord(value.bssid);
                // Add up
                long connectedFor = value.connectedFor + existing.connectedFor;
                cv.put(DailyApColumn.connectedFor.name(), connectedFor);
                long goodFor = value.goodFor + existing.goodFor;
                cv.put(DailyApColumn.goodFor.name(), goodFor);
                int disconnectedNum = value.disconnectedNum + existing.disconnectedNum;
                cv.put(DailyApColumn.disconnectedNum.name(), disconnectedNum);
                int bbInitiatedNum = value.bbInitiatedNum + existing.bbInitiatedNum;
                cv.put(DailyApColumn.bbInitiatedNum.name(), bbInitiatedNum);
                int usedCounts = value.usedCounts + existing.usedCounts;
                cv.put(DailyApColumn.usedCounts.name(), usedCounts);

                // Avg out, weighting the stored history by 0.99
                long duE = existing.connectedFor;
                long duV = value.connectedFor;

                long tpE = existing.avgKbps;
                long tpV = value.avgKbps;

                // Stored throughput is weighted by its connected time times 0.99, and the new
                // throughput by its own connected time. Example: 1000 kbps stored over 100 and
                // 2000 kbps new over 50 give 99000 + 100000 = 199000, divided by 99 + 50 = 149, so
                // avgKbps is 1335.
                long tpEWeighted = (long) ((double) tpE * duE * 0.99);
                long tpVWeighted = duV * tpV;

                long avgTP = tpEWeighted + tpVWeighted;

                int avgKbps = 0;
                // If both times are zero, avgKbps stays 0. The inner check covers truncation: a
                // stored time of 1 and a new time of 0 give duE 0 and a zero divisor, so 0 is
                // written.
                if(value.connectedFor + existing.connectedFor > 0) {
                    duE = existing.connectedFor;
                    duE = (long) (duE * 0.99);
                    avgKbps = duE + value.connectedFor > 0 ? (int) (avgTP / (duE + value.connectedFor)) : 0;
                }
                cv.put(DailyApColumn.avgKbps.name(), avgKbps);
                if(AgentConfig.isDebug()) { AgentLog.logError("PROJX", this.logTag, "XDB3 updated: " + value.date + " " + value.ssid + " " + value.bssid); }
                this.database.update("dailyap", cv, DailyApColumn.bssid.name() + "=?", new String[] { value.bssid });
            } else {
                // A new row takes the sample's counters and avgKbps unchanged.
                cv.put(DailyApColumn.connectedFor.name(), value.connectedFor);
                cv.put(DailyApColumn.goodFor.name(), value.goodFor);
                cv.put(DailyApColumn.disconnectedNum.name(), value.disconnectedNum);
                cv.put(DailyApColumn.bbInitiatedNum.name(), value.bbInitiatedNum);
                cv.put(DailyApColumn.usedCounts.name(), value.usedCounts); 
                cv.put(DailyApColumn.avgKbps.name(), value.avgKbps);
                if(AgentConfig.isDebug()) { AgentLog.logError("PROJX", this.logTag, "XDB3 insert: " + value.date + " " + value.ssid + " " + value.bssid); }
                // insertOrThrow throws on a failed insert instead of returning -1.
                this.database.insertOrThrow("dailyap", null, cv);
            }

            // Reloads so the cache, and the next findRecord, include this write.
            loadRecords();
        }
    }

    /**
     * Returns a copy of records taken under lock, so later reloads do not change the returned
     * list.
     */
    public final ArrayList getRecords() {
    	synchronized(this.lock) {
    		return new ArrayList(this.records);
    	}
    }
    
    /**
     * Looks in the cache, not the table, and returns null for a null or unknown BSSID.
     */
    public final DailyApRecord getRecord(String bssid) {
        synchronized(this.lock) {
            return findRecord(bssid);
        }
    }

    /**
     * Runs a bound-parameter query for any row where field equals value, and returns false for a
     * null value or a closed database. field is concatenated into the SQL, so only column names
     * are passed.
     */
    private boolean exists(String field, String value) {
		boolean result = false;
		
		if(this.database != null && this.database.isOpen()) {
			Cursor cursor = null;
			
			if(value != null) {
				cursor = this.database.query("dailyap", null, field + "=?", new String[] { value }, null, null, null);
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
	 * Linear scan of the cache for the first record with this BSSID; callers hold lock while it
	 * runs.
	 */
	private DailyApRecord findRecord(String bssid) {
		if(bssid == null || this.records == null) {
			return null;
		}
		
		Iterator i = this.records.iterator();
		while(i.hasNext()) {
			DailyApRecord r = (DailyApRecord)i.next();
			if(r.bssid.equals(bssid)) {
				return r;
			}
		}
		
		return null;
	}
}
