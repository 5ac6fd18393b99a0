/*
 * Keeps, for each network id, the Wi-Fi networks seen with it (BSSID, SSID and the earliest and
 * latest scan times) in the SQLite table locationnetwork. Each id has one row, and its network
 * list is stored as JSON array text. A single instance built by getInstance opens the database and
 * mirrors every row into an in-memory list. Lookups search that list, while writes go to the
 * database first and then rebuild the list from it. One lock object guards both the list and the
 * database calls.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationDatabase {
	
	private final String logTag = "XLocationDatabase@"+Integer.toHexString(this.hashCode());
	
	/**
	 * Created lazily by getInstance and never reset here.
	 */
	private static LocationDatabase instance = null;
	private SQLiteDatabase database;
	private LocationDbHelper helper;
	/**
	 * Holds one NamedItemList per table row, named by cid. loadCache clears and refills it, so
	 * objects taken from it before a reload are no longer the cached ones.
	 */
	private ArrayList cache;	// ArrayList<NamedItemList>
	
	/**
	 * Guards cache and database. putNetwork, removeBySsid and saveEntry call methods that lock it
	 * again, which works because Java monitors are reentrant.
	 */
	private Object lock = new Object();
	
	/**
	 * cid is UNIQUE, so each id has at most one row, and networklist holds the JSON array written
	 * by saveEntry. LocationDbHelper.onCreate runs this statement.
	 */
	static final String createTableSql = "CREATE TABLE IF NOT EXISTS locationnetwork ("
			+ LocationColumn.cid.name() + " TEXT NOT NULL UNIQUE,"
			+ LocationColumn.networklist.name() + " TEXT" + ");";
	
	
	/**
	 * A missing key reads as -1, the same value used for an unset scan time.
	 */
	private static long readLong(JSONObject o, String key) throws JSONException{
		return o.has(key) ? o.getLong(key) : -1;
	}
	
	/**
	 * accumulate stores a plain value when the key is new, which is always the case on the fresh
	 * objects saveEntry builds.
	 */
	private static void putLong(JSONObject o, String key, long value) throws JSONException{
		if(o != null) o.accumulate(key, value);
	}
	
	private static String readString(JSONObject o, String key) throws JSONException{
		return o.has(key) ? o.getString(key) : null;
	}
	
	/**
	 * A null value writes no key, so it reads back as null through readString.
	 */
	private static void putString(JSONObject o, String key, String value) throws JSONException{
		if (o != null && value != null) o.accumulate(key, value);
	}

	
	private LocationDatabase(Context context) {
		helper = new LocationDbHelper(context, "locationnetwork.db");
	}

	/**
	 * Get instance.
	 */
	public static synchronized LocationDatabase getInstance(final Context context) {
		// The class-level lock makes creation happen once, and the context of the first call is
		// the only one used.
		if (instance == null) {
			instance = new LocationDatabase(context);
			// The database must be opened before loadCache, which returns at once while it is
			// null.
			instance.database = instance.helper.getWritableDatabase();
			instance.cache = new ArrayList();
			instance.loadCache();
		}
		return instance;
	}
	
	private void loadCache() {
		synchronized (lock) {
			// With no open database the cache is left as it was.
			if (database == null || database.isOpen() == false) return;

			Cursor cursor = database.query("locationnetwork", null, null, null,
					null, null, null);

			cache.clear();
			// An empty table leaves the cache empty, since it was cleared just above.
			if (cursor.getCount() == 0) {
				if (AgentConfig.isDebug())
					AgentLog.logError("PROJX", logTag, "no cache : "+ cursor.getCount());
				cursor.close();
				return;
			}

			if (cursor.moveToFirst()) {
				do {
					final String cid = cursor.getString(cursor
							.getColumnIndex(LocationColumn.cid.name()));
					String networkJsonString = cursor.getString(cursor
							.getColumnIndex(LocationColumn.networklist.name()));
					
					NamedItemList e = new NamedItemList(cid);
					
					// On bad JSON the entry is still cached, keeping the items parsed before the
					// error.
					try {
						JSONArray ja = new JSONArray(networkJsonString);						
						for (int i = 0, len = ja.length(); i < len; i++) {
							JSONObject networkJson = ja.getJSONObject(i);
							// Absent keys give a null string or a -1 time.
							String BSSID = readString(networkJson, NetworkColumn.BSSID.name()); 
							String SSID = readString(networkJson, NetworkColumn.SSID.name());
							long scannedMax = readLong(networkJson, NetworkColumn.scannedMax.name());
							long scannedMin = readLong(networkJson, NetworkColumn.scannedMin.name());
							NetworkEntry item = new NetworkEntry(BSSID, SSID, scannedMax, scannedMin);
							e.items.add(item);
						}
					} catch (JSONException e1) {
						DebugReporter.report(logTag + " " + e1);
					}
					cache.add(e);
					if (AgentConfig.isDebug())
						AgentLog.logError("PROJX", logTag, "cached: " + e);

				} while (cursor.moveToNext());
			}

			cursor.close();
		}
	}
	
	/**
	 * Drops every item whose SSID equals ssid exactly from every entry. Rows left with no items
	 * are deleted and the others are rewritten, then the cache is rebuilt once from the database.
	 */
	public final void removeBySsid(final String ssid) {
		if (ssid == null) return;
		synchronized (lock) {
			if (database == null || database.isOpen() == false) return;
			
			Iterator it = cache.iterator();
			while (it.hasNext()) {
				boolean toUpdate = false;				
				final NamedItemList e = (NamedItemList)it.next();
				
				// Matches are gathered first and removed afterwards, so e.items is not changed
				// while it is being iterated.
				ArrayList found = new ArrayList();
				if (ssid != null) {					
					Iterator iter= e.items.iterator();
					while (iter.hasNext()) {
						NetworkEntry item = (NetworkEntry)iter.next();
						if(item.ssid != null && item.ssid.equals(ssid)) {
							found.add(item);
						}
					}
				}
				if (found.size() > 0) {
					Iterator iter = found.iterator();
					while (iter.hasNext()) {
						e.items.remove(iter.next());
					}
					found.clear();
					toUpdate = true;
				}
				if (toUpdate) {
					if (e.items.size() == 0) {
						if (AgentConfig.isDebug()) AgentLog.logDebug("PROJX", logTag, "delete due to size 0, "+ e.name);
						// The deleted entry stays in cache until the loadCache after the loop.
						database.delete("locationnetwork", LocationColumn.cid.name() + "=?", new String[]{ e.name });	
					} else {
						// Passing false defers the reload, because clearing cache here would break
						// the iterator it that is still walking it.
						saveEntry(e, false);
					}
				}
			}
			loadCache();
		}
	}
	
	/**
	 * Serializes what.items to a JSON array and writes it under what.name. The row is updated when
	 * a row with that cid exists and inserted otherwise. An item that fails to serialize is
	 * reported and left out of the array.
	 */
	private void saveEntry(NamedItemList what, final boolean reloadCache) {
		if (what == null || what.name == null) return;
		synchronized (lock) {
			if (database == null || database.isOpen() == false) return;
			
			ContentValues values = new ContentValues();
			values.put(LocationColumn.cid.name(), what.name);
			
			JSONArray ja = new JSONArray();
			if (what.items != null) {
				Iterator it = what.items.iterator();
				while (it.hasNext()) {
					final NetworkEntry item = (NetworkEntry)it.next();
					try {						
						JSONObject j = new JSONObject();
						putString(j, NetworkColumn.BSSID.name(), item.bssid);
						putString(j, NetworkColumn.SSID.name(), item.ssid);
						putLong(j, NetworkColumn.scannedMax.name(), item.scannedMax);
						putLong(j, NetworkColumn.scannedMin.name(), item.scannedMin);
						ja.put(j);
					} catch (JSONException e) {
						DebugReporter.report(logTag + " " + e);
					}					
				}
			}
			values.put(LocationColumn.networklist.name(), ja.toString());
			
			final String cid = what.name;
			Cursor cursor = null;
			boolean exists = false;
			if (database != null && database.isOpen()) {
				if (cid != null) {
					cursor = database.query("locationnetwork", null, LocationColumn.cid.name() + "=?", new String[]{ cid }, null, null, null);
				}
				// exists is true when at least one row has this cid.
				exists = (cursor!=null && cursor.moveToFirst());
			}
			if (cursor != null) {
				cursor.close();
			}
			if (exists) {
				if (AgentConfig.isDebug()) AgentLog.logDebug("PROJX", logTag, "update " + what);

				database.update("locationnetwork", values, LocationColumn.cid.name() + "=?", new String[]{ what.name });
			} else {
				if (AgentConfig.isDebug())
					AgentLog.logDebug("PROJX", logTag, "insert " + what.name);

				// insertOrThrow throws an SQLException if the insert fails, where insert would
				// return -1.
				database.insertOrThrow("locationnetwork", null, values);
			}


			// Reloading replaces the cached objects with freshly parsed ones.
			if (reloadCache) loadCache();
		}
	}

	/**
	 * Upserts one network under networkId. An item with the same BSSID, found through
	 * NamedItemList.findItem, gets the given times and SSID; otherwise a new item is appended. The
	 * list is then saved and the cache reloaded. Example: with no entry for "A", a new list
	 * holding this one item is inserted as a new row.
	 */
	public final void putNetwork(String networkId, String BSSID, String SSID, long scannedMax, long scannedMin) {
		synchronized (lock) {
		NamedItemList netInfos = findEntry(networkId);
		if (netInfos == null) {
			netInfos = new NamedItemList(networkId);
		}
		NetworkEntry item = netInfos.findItem(BSSID);
		// The cached item is changed in place, so the cache differs from the database until
		// saveEntry runs below.
		if(item != null){
			item.scannedMax = scannedMax;
			item.scannedMin = scannedMin;
			item.ssid = SSID;
		}else{
			item = new NetworkEntry(BSSID, SSID, scannedMax, scannedMin);
			netInfos.items.add(item);
		}
		saveEntry(netInfos, true);
		}
	}
	
	/**
	 * Widens the stored time range of an existing item to include time, then saves it with the
	 * given SSID. Does nothing when the entry or the BSSID is not cached. Example: min and max of
	 * -1 with time 500 give 500..500; time 300 then gives 300..500, and time 800 gives 300..800.
	 */
	public final void updateNetworkTime(String networkId, String BSSID, String SSID, long time) {
		NamedItemList netInfos = findEntry(networkId);
		if (netInfos != null) {
			NetworkEntry item = netInfos.findItem(BSSID);
			if (item != null) {
				long scannedMin = item.scannedMin;
				long scannedMax = item.scannedMax;
				// A negative bound counts as unset and takes time directly.
				if(scannedMax < 0 || scannedMax < time) scannedMax = time;
				if(scannedMin < 0 || scannedMin > time) scannedMin = time;
				final long newMin = scannedMin, newMax = scannedMax;
				putNetwork(networkId, BSSID, SSID, newMax, newMin);
			}
		}
	}
	
	/**
	 * Returns the largest scannedMin over the items of networkId, or -1 when there are no items or
	 * none has a time. A cached entry for networkId must exist, since the findEntry result is used
	 * without a null check.
	 */
	public final long getMaxScannedMin(String networkId) {
		long max = -1;
		NamedItemList netInfos = findEntry(networkId);
		Iterator i = netInfos.items.iterator();
		while(i.hasNext()) {
			NetworkEntry item = (NetworkEntry)i.next();
			if (item.scannedMin > max) max = item.scannedMin;
		}
		return max;
	}
	
	/**
	 * Linear search by exact name. Returns the cached object itself rather than a copy, or null
	 * when networkId is null or not found.
	 */
	public final NamedItemList findEntry(String networkId) {
		synchronized (lock) {
			if (networkId != null && cache != null) {
				Iterator it = cache.iterator();
				while (it.hasNext()) {
					final NamedItemList e = (NamedItemList)it.next();
					if (e.name.equals(networkId)) {
						return e;
					}
				}
			}
			return null;
		}
	}
}
