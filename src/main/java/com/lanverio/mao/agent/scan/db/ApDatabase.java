/*
 * Keeps one SQLite table of Wi-Fi access points, one row per bssid, and mirrors it in an in-memory
 * list of ScanRecord sorted by activeDuration, highest first. getInstance opens the database once,
 * drops expired rows and loads the list. saveEntry then merges each reported record into its row.
 * It adds to the running counters, updates weighted averages and, once DateUtil reports seven or
 * more days since the row's week start, closes that week into WeekApDatabase. All database and
 * list access happens under one lock object, and every write ends with loadEntries so readers, who
 * see only the list, match the table.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.autonetwork.NetworkConfig;
import com.lanverio.mao.device.DateUtil;

import java.util.ArrayList;

public final class ApDatabase {
	private final String logTag = "XAPDatabase@" + Integer.toHexString(hashCode());
	private static final String DATABASE_NAME = "aplist";

	/**
	 * Created on the first getInstance call and reused afterwards; getInstance is synchronized on
	 * the class, so concurrent first calls build only one.
	 */
	private static ApDatabase instance = null;
	private static int instanceCount = 0;
	private Context context;
	private ApDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Guards database and entries; it is assigned in getInstance before any method that
	 * synchronizes on it runs.
	 */
	private Object lock;
	/**
	 * Mirror of the aplist table, rebuilt by loadEntries; its records hold the columns under other
	 * field names, as mapped in loadEntries.
	 */
	private ArrayList<ScanRecord> entries;
	private WeekApDatabase statUploader;

	/**
	 * bssid is UNIQUE NOT NULL, so each access point has at most one row; avgKbps starts at -1
	 * while the other numbers start at 0. ApDatabaseHelper runs this in onCreate.
	 */
	static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_NAME + " (" + ApColumn.timestamp.name() + " LONG DEFAULT 0," + ApColumn.weekTimestamp.name() + " LONG DEFAULT 0," + ApColumn.bssid.name() + " TEXT NOT NULL UNIQUE," + ApColumn.ssid.name() + " TEXT," + ApColumn.activeDuration.name() + " LONG DEFAULT 0," + ApColumn.goodFor.name() + " LONG DEFAULT 0," + ApColumn.lastDisconTime.name() + " LONG DEFAULT 0," + ApColumn.connectedNum.name() + " INT DEFAULT 0," + ApColumn.disconnectedNum.name() + " INT DEFAULT 0," + ApColumn.avgKbps.name() + " INT DEFAULT -1," + ApColumn.linkspeed.name() + " INT DEFAULT 0," + ApColumn.weekDuration.name() + " LONG DEFAULT 0," + ApColumn.weekSysBytes.name() + " LONG DEFAULT 0," + ApColumn.weekAvgCocoaTp.name() + " INT DEFAULT 0," + ApColumn.cellIdList.name() + " TEXT);";

	private ApDatabase(Context context) {
		// The file is xapdb.db, while the table inside it is aplist.
		dbHelper = new ApDatabaseHelper(context, "xapdb.db");
	}

	/**
	 * Gets database instance with opening database, or return current instance if opened already
	 */
	public synchronized static ApDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ApDatabase(context);
			// The constructor does not keep context, so it is stored here before
			// WeekApDatabase.getInstance is given it.
			instance.context = context;

			// database open
			if (AgentConfig.isDebug()) {
				AgentLog.logError("PROJX", instance.logTag, "XUsedTime(sec=)" + AgentPrefs.getTimeX202());
				AgentLog.logError("PROJX", instance.logTag, "XDB open: (timestamp weekTimestamp ssid bssid connectedFor goodFor lastDisconTime disconnectedNum avgKbps cellIdList)");
			}
			// getWritableDatabase creates or upgrades the file through ApDatabaseHelper as needed.
			instance.database = instance.dbHelper.getWritableDatabase();
			// lock and entries must exist before purgeExpired, which synchronizes on lock and
			// clears entries; synchronizing on a null lock would throw NullPointerException.
			instance.lock = new Object();
			instance.entries = new ArrayList<ScanRecord>();

			instance.purgeExpired();
			instance.statUploader = WeekApDatabase.getInstance(instance.context);
		}
		instanceCount++;
		return instance;
	}

	private void loadEntries() {
		synchronized (lock) {
			// When the database is closed, the list keeps its last contents.
			if (database != null && database.isOpen()) {
				// query all entries and sort by activeDuration
				Cursor c = database.query(DATABASE_NAME, null, null, null, null, null, ApColumn.activeDuration.name() + " desc");
				entries.clear();
				AgentLog.logError("PROJX", logTag, "XDB count: " + c.getCount());

				// read all entries
				if (c.moveToFirst()) {
					do {
						ScanRecord scan = new ScanRecord();
						// Columns land in ScanRecord fields under other names: timestamp into
						// startTime, weekTimestamp into endTime, activeDuration into scanMin,
						// goodFor into scanMax, lastDisconTime into registeredTime, connectedNum
						// into state, disconnectedNum into signalLevel, avgKbps into channel,
						// cellIdList into name, linkspeed into securityType, weekDuration into
						// totalTime, weekAvgCocoaTp into retryCount and weekSysBytes into
						// updateTime. saveEntry reads old values back through these names.
						scan.startTime = c.getLong(c.getColumnIndex(ApColumn.timestamp.name()));
						scan.endTime = c.getLong(c.getColumnIndex(ApColumn.weekTimestamp.name()));
						scan.bssid = c.getString(c.getColumnIndex(ApColumn.bssid.name()));
						scan.ssid = c.getString(c.getColumnIndex(ApColumn.ssid.name()));
						scan.scanMin = c.getLong(c.getColumnIndex(ApColumn.activeDuration.name()));
						scan.scanMax = c.getLong(c.getColumnIndex(ApColumn.goodFor.name()));
						scan.registeredTime = c.getLong(c.getColumnIndex(ApColumn.lastDisconTime.name()));
						scan.state = c.getInt(c.getColumnIndex(ApColumn.connectedNum.name()));
						scan.signalLevel = c.getInt(c.getColumnIndex(ApColumn.disconnectedNum.name()));
						scan.channel = c.getInt(c.getColumnIndex(ApColumn.avgKbps.name()));
						scan.name = c.getString(c.getColumnIndex(ApColumn.cellIdList.name()));
						scan.securityType = c.getInt(c.getColumnIndex(ApColumn.linkspeed.name()));
						scan.totalTime = c.getLong(c.getColumnIndex(ApColumn.weekDuration.name()));
						scan.retryCount = c.getInt(c.getColumnIndex(ApColumn.weekAvgCocoaTp.name()));
						scan.updateTime = c.getLong(c.getColumnIndex(ApColumn.weekSysBytes.name()));

						entries.add(scan);
						if (AgentConfig.isDebug()) {
							AgentLog.logError("PROJX", logTag, "XDB read: " + scan.toString());
						}
					} while (c.moveToNext());
				}
				c.close();
			}
		}
	}

	/**
	 * Deletes entries older than 30 days, then reloads all entries.
	 */
	public final void purgeExpired() {
		synchronized (lock) {
			if (database != null && database.isOpen()) {
				// query all entries and sort by activeDuration
				Cursor c = database.query(DATABASE_NAME, null, null, null, null, null, ApColumn.activeDuration.name() + " desc");
				entries.clear();

				// read all entries
				if (c.moveToFirst()) {
					do {
						ScanRecord scan = new ScanRecord();
						scan.startTime = c.getLong(c.getColumnIndex(ApColumn.timestamp.name()));
						scan.bssid = c.getString(c.getColumnIndex(ApColumn.bssid.name()));

						// delete past entries
						long nowTime = System.currentTimeMillis();
						// A row is deleted when DateUtil.daysBetween(now, timestamp) is above 30,
						// so exactly 30 keeps it. Because bssid is unique, the delete removes just
						// that row.
						int elapsedDays = DateUtil.daysBetween(nowTime, scan.startTime);
						if (elapsedDays > 30) {
							database.delete(DATABASE_NAME, ApColumn.bssid.name() + "=?", new String[] { scan.bssid });
							if (AgentConfig.isDebug()) {
								AgentLog.logError("PROJX", logTag, "XDB remove: " + scan.toString());
							}
						}
					} while (c.moveToNext());
				}
				c.close();

				// loadEntries takes the same lock again, which Java allows for the thread already
				// holding it, and rebuilds the list from the rows that remain.
				loadEntries();
			}
		}
	}

	/**
	 * Save an new entry if given bssid does not exist in database, or update existing entry
	 * 
	 * @param newEntry
	 */
	public final void saveEntry(ScanRecord newEntry) {
		// Records without ssid or bssid are dropped silently, since the ssid tests below and the
		// NOT NULL bssid column need both.
		if (newEntry == null || newEntry.ssid == null || newEntry.bssid == null) {
			return;
		}

		synchronized (lock) {
			if (database != null && database.isOpen()) {
				ScanRecord oldEntry;

				// The carrier check sees the raw ssid and bssid, before any quote stripping or
				// bssid replacement.
				boolean ispublic = NetworkConfig.isCarrierAp(newEntry.ssid, newEntry.bssid);

				boolean updateOK = true;
				// For the two listed ssid prefixes, with or without a leading quote, carrier APs
				// are moved to one fixed bssid so they share a row. Non-carrier APs with those
				// prefixes are skipped when scanMin is under 60, and other ssids always pass. The
				// bssid change is made on the caller's object.
				if (newEntry.ssid.startsWith("olleh") || newEntry.ssid.startsWith("\"olleh")) {
					if (ispublic) {
						newEntry.bssid = "00:07:89:10:00:00";
					} else if (newEntry.scanMin < (60)) {
						updateOK = false;
					}
				} else if (newEntry.ssid.startsWith("T wifi") || newEntry.ssid.startsWith("\"T wifi")) {
					if (ispublic) {
						newEntry.bssid = "00:17:b2:02:00:00";
					} else if (newEntry.scanMin < (60)) {
						updateOK = false;
					}

				}
				if (!updateOK) {
					if (AgentConfig.isDebug()) {
						AgentLog.logError("PROJX", logTag, "XDB Do not update this entry (" + newEntry.ssid + " " + newEntry.bssid + "), duration: under 60 sec");
					}
				} else {
					ContentValues values = new ContentValues();
					values.put(ApColumn.bssid.name(), newEntry.bssid);

					// Strips quotes: \"Home\" splits on the quote into "" and "Home", so Home is
					// stored; an unquoted Home yields one piece and stays as is. getSsidSummary
					// must be given this stripped form.
					String compatibleSSID = newEntry.ssid;
					if (compatibleSSID != null) {
						String[] temp = compatibleSSID.split("\"");
						if (temp != null && 1 < temp.length)
							compatibleSSID = temp[1];
					}
					values.put(ApColumn.ssid.name(), compatibleSSID);

					// timestamp is overwritten with the new startTime on both insert and update,
					// so it holds the latest session start, which purgeExpired measures from.
					values.put(ApColumn.timestamp.name(), newEntry.startTime);

					// notice ends up true only when a row with this bssid already exists, which
					// chooses update over insert.
					boolean notice = false;

					String targetBSSID = newEntry.bssid;

					Cursor c = null;
					if (database == null || !database.isOpen()) {
						notice = false;
					} else {
						if (targetBSSID != null) {
							c = database.query(DATABASE_NAME, null, ApColumn.bssid.name() + "=?", new String[] { targetBSSID }, null, null, null);
						} else {
							c = null;
						}
						if (c == null || !c.moveToFirst()) {
							notice = false;
						} else {
							notice = true;
						}
					}
					if (c != null)
						c.close();

					if (notice) {
						// get old entry
						oldEntry = findEntry(newEntry.bssid);
						if (AgentConfig.isDebug()) {
							AgentLog.logError("PROJX", logTag, "XDB updated: " + newEntry.bssid + " " + newEntry.scanMin + " sec, goodFor=" + newEntry.scanMax);
						}

						// update for activeDuration
						values.put(ApColumn.activeDuration.name(), newEntry.scanMin + oldEntry.scanMin);

						// update for goodFor
						values.put(ApColumn.goodFor.name(), newEntry.scanMax + oldEntry.scanMax);

						// update for lastDisconTime
						values.put(ApColumn.lastDisconTime.name(), newEntry.registeredTime);

						// update for connectedNum
						values.put(ApColumn.connectedNum.name(), newEntry.state + oldEntry.state);

						// update for disconnectedNum
						values.put(ApColumn.disconnectedNum.name(), newEntry.signalLevel + oldEntry.signalLevel);

						// update for avgKbps
						long avgKbps = (long) ((double) oldEntry.channel * oldEntry.scanMin * 0.99) + newEntry.channel * newEntry.scanMin;
						long avgCount = (long) (oldEntry.scanMin * 0.99) + newEntry.scanMin;
						// When both durations are zero, or the weights truncate to zero, 0 is
						// stored instead of dividing by zero.
						if (newEntry.scanMin + oldEntry.scanMin > 0 && avgCount > 0) {
							avgKbps /= avgCount;
						} else {
							avgKbps = 0;
						}
						values.put(ApColumn.avgKbps.name(), (int) avgKbps);

						// update for linkSpeed
						if (newEntry.securityType > oldEntry.securityType) {
							values.put(ApColumn.linkspeed.name(), newEntry.securityType);
						}

						// update for cell information
						if (!oldEntry.name.contains(newEntry.name)) {
							String updatedCellIds = newEntry.name + "," + oldEntry.name;
							values.put(ApColumn.cellIdList.name(), updatedCellIds);
						}

						// update for week stat
						int week = 7;
						// diff compares the session start with the row's week start
						// (weekTimestamp, loaded as endTime); at 7 or more the week is closed.
						int diff = DateUtil.daysBetween(newEntry.startTime, oldEntry.endTime);
						long totalTime;
						long totalBytes;
						int cocoaTp;
						long weekTimeStamp;
						// On closing, the finished week goes to WeekApDatabase with the old
						// weekDuration, weekSysBytes and weekAvgCocoaTp plus the summed
						// activeDuration. The week then restarts from this session alone.
						if (diff > week - 1) {
							if (AgentConfig.isDebug()) {
								AgentLog.logVerbose("PROJX", logTag, "XDB update weekStamp: curr=" + DateUtil.formatDate(newEntry.startTime, "yyyy-MM-dd kk:mm:ss") + " weekStamp=" + DateUtil.formatDate(oldEntry.endTime, "yyyy-MM-dd kk:mm:ss"));
							}

							// upload the finished week stat of the old entry
							statUploader.upsertRecord(new WeekApRecord(newEntry.startTime, newEntry.bssid, newEntry.ssid, newEntry.scanMin + oldEntry.scanMin, oldEntry.totalTime, oldEntry.updateTime, oldEntry.retryCount));

							// reset stats
							totalTime = newEntry.scanMin;
							totalBytes = newEntry.updateTime;
							// With a single session the average is just its kbps, channel times
							// scanMin over scanMin; a scanMin of 0 gives 0.
							cocoaTp = totalTime > 0 ? (int) (((long) ((double) newEntry.channel * newEntry.scanMin)) / totalTime) : 0;
							weekTimeStamp = newEntry.startTime;
						} else {
							totalTime = newEntry.scanMin + oldEntry.totalTime;
							totalBytes = newEntry.updateTime + oldEntry.updateTime;
							// Duration-weighted mean of the week so far and this session; for
							// example, old 800 over 300 s plus new 1200 over 100 s give (240000 +
							// 120000) / 400 = 900.
							cocoaTp = totalTime > 0 ? (int) (((long) ((double) newEntry.channel * newEntry.scanMin + (double) oldEntry.retryCount * oldEntry.totalTime)) / totalTime) : 0;
							// A weekTimestamp of 0, the column default, starts the week at this
							// session; otherwise the existing week start is kept.
							if (oldEntry.endTime == 0) {
								if (AgentConfig.isDebug()) {
									AgentLog.logVerbose("PROJX", logTag, "XDB update weekStamp at db.weekStamp is 0");
								}
								weekTimeStamp = newEntry.startTime;
							} else {
								weekTimeStamp = oldEntry.endTime;
							}
						}
						values.put(ApColumn.weekTimestamp.name(), weekTimeStamp);
						values.put(ApColumn.weekDuration.name(), totalTime);
						values.put(ApColumn.weekSysBytes.name(), totalBytes);
						values.put(ApColumn.weekAvgCocoaTp.name(), cocoaTp);

						database.update(DATABASE_NAME, values, ApColumn.bssid.name() + "=?", new String[] { newEntry.bssid });
					} else { // database had not value
						if (AgentConfig.isDebug()) {
							AgentLog.logError("PROJX", logTag, "XDB insert: " + newEntry.bssid + " " + newEntry.scanMin + " sec, goodFor=" + newEntry.scanMax);
						}
						// First sighting: counters and week totals start from this record alone,
						// and both avgKbps and weekAvgCocoaTp take its channel value.
						values.put(ApColumn.activeDuration.name(), newEntry.scanMin);
						values.put(ApColumn.goodFor.name(), newEntry.scanMax);
						values.put(ApColumn.lastDisconTime.name(), newEntry.registeredTime);
						values.put(ApColumn.connectedNum.name(), newEntry.state);
						values.put(ApColumn.disconnectedNum.name(), newEntry.signalLevel);
						values.put(ApColumn.avgKbps.name(), newEntry.channel);
						values.put(ApColumn.cellIdList.name(), newEntry.name);
						values.put(ApColumn.weekTimestamp.name(), newEntry.startTime);
						values.put(ApColumn.weekDuration.name(), newEntry.scanMin);
						values.put(ApColumn.weekSysBytes.name(), newEntry.updateTime);
						values.put(ApColumn.weekAvgCocoaTp.name(), newEntry.channel);
						values.put(ApColumn.linkspeed.name(), newEntry.securityType);
						// insertOrThrow raises SQLException on failure instead of returning -1.
						database.insertOrThrow(DATABASE_NAME, null, values);
					}
					// Reloads after both insert and update so entries and findEntry see the new
					// row; skipped records never reach this call.
					loadEntries();
				}
			}
		}
	}

	/**
	 * Get all loaded entries
	 */
	public final ArrayList getEntries() {
		// A copy taken under the lock, as later writes clear and refill the list.
		synchronized (lock) {
			return new ArrayList<ScanRecord>(entries);
		}
	}

	/**
	 * Get the loaded entry for the given bssid
	 * 
	 * @param bssid
	 * @return null, if there is no entry for given bssid
	 */
	public final ScanRecord getEntryByBssid(String bssid) {
		synchronized (lock) {
			return findEntry(bssid);
		}
	}

	/**
	 * Get a weighted channel information of same ssid entries
	 * 
	 * @param ssid
	 */
	public final ScanRecord getSsidSummary(String ssid) {
		// Returns a fresh ScanRecord with only channel and scanMin set; a null or unknown ssid, or
		// a total duration of zero, gives 0 for both.
		long totalDuration = 0;
		double weightedChannel = 0;
		synchronized (lock) {
		if (ssid != null && entries != null) {
			int ssidCount = 0;
			for (ScanRecord entry : entries) {
				if (entry.ssid.equals(ssid)) {
					totalDuration += entry.scanMin;
					ssidCount++;
				}
			}
			if (ssidCount > 0 && totalDuration > 0) {
				for (ScanRecord entry : entries) {
					if (entry.ssid.equals(ssid)) {
						// Each row's share of the total duration weights its channel. Rows of 30 s
						// at 100 and 10 s at 500 give 0.75 times 100 plus 0.25 times 500, which is
						// 200. Each term is computed in float before being added to the double.
						weightedChannel += entry.scanMin * 1f / totalDuration * entry.channel;
					}
				}
			}
		}
		}
		ScanRecord record = new ScanRecord();
		// The cast to int truncates toward zero.
		record.channel = (int) weightedChannel;
		record.scanMin = totalDuration;
		return record;
	}

	/**
	 * Linear search returning the first match or null; it takes no lock, so each caller holds lock
	 * around it.
	 */
	private ScanRecord findEntry(String bssid) {
		if (bssid != null && entries != null) {
			for (ScanRecord entry : entries) {
				if (entry.bssid.equals(bssid)) {
					return entry;
				}
			}
		}
		return null;
	}
}
