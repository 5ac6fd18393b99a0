package com.lanverio.mao.agent.scan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Singleton over table myfilist, keyed by unique bssid. The cache of MyFiEntry mirrors the rows
 * and is rebuilt by loadCache.
 */
public final class MyWifiDatabase {
	
	private final String logTag = "XMyFiDatabase@"+Integer.toHexString(this.hashCode());
	
	private static MyWifiDatabase instance = null;
	private SQLiteDatabase database;
	private MyFiDatabaseHelper helper;
	private ArrayList cache;	// ArrayList<MyFiEntry>
	
	private Object lock = new Object();
	
	/**
	 * type holds a MyFiType ordinal, so reordering MyFiType changes what stored rows mean.
	 */
	static final String createTableSql = "CREATE TABLE IF NOT EXISTS myfilist ("
			+ MyWifiColumn.bssid.name() + " TEXT NOT NULL UNIQUE,"
			+ MyWifiColumn.ssid.name() + " TEXT,"
			+ MyWifiColumn.name.name() + " TEXT,"
			+ MyWifiColumn.registdate.name() + " LONG,"
			+ MyWifiColumn.type.name() + " INTEGER DEFAULT 0" +					// MyFiType		
			");";
	
	private MyWifiDatabase(Context context) {
		this.helper = new MyFiDatabaseHelper(context, "xmyfidb.db");
	}

	/**
	 * Get instance.
	 */
	public static synchronized MyWifiDatabase getInstance(Context context) {
		if (MyWifiDatabase.instance == null) {
			MyWifiDatabase.instance = new MyWifiDatabase(context);
			instance.database = instance.helper.getWritableDatabase();
			instance.cache = new ArrayList();
			instance.loadCache();
		}
		return MyWifiDatabase.instance;
	}
	
	private void loadCache() {
		synchronized (lock) {
			if(database == null || database.isOpen() == false) return;
			
			Cursor cursor = database.query(
					"myfilist",  // The table name to compile the query against
					null,     // A list of which columns to return. Passing null will return all columns, which is inefficient
					null,     // A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself). Passing null will return all rows for the given table
					null,     // You may include ?s, which will be replaced by the values from selectionArgs, in order that they appear in the selection. The values will be bound as Strings
					null,     // A filter declaring how to group rows, formatted as an SQL GROUP BY clause (excluding the GROUP BY itself). Passing null will cause the rows to not be grouped
					null,     // A filter declare which row groups to include in the cursor, if row grouping is being used, formatted as an SQL HAVING clause (excluding the HAVING itself). Passing null will cause all row groups to be included, and is required when row grouping is not being used
					null      // How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered
			);

			cache.clear();
			if (cursor.moveToFirst()) {
				 do {
					 MyFiEntry e = new MyFiEntry();
					 e.ssid = cursor.getString(cursor.getColumnIndex(MyWifiColumn.ssid.name()));
					 e.bssid = cursor.getString(cursor.getColumnIndex(MyWifiColumn.bssid.name()));
					 e.name = cursor.getString(cursor.getColumnIndex(MyWifiColumn.name.name()));
					 e.registeredDate = cursor.getLong(cursor.getColumnIndex(MyWifiColumn.registdate.name()));
					 // A stored value outside the MyFiType range throws
					 // ArrayIndexOutOfBoundsException here.
					 e.type = MyFiType.values()[cursor.getInt(cursor.getColumnIndex(MyWifiColumn.type.name()))];
					 cache.add(e);
					 if (AgentConfig.isDebug()) AgentLog.logError("PROJX", logTag, "cached: " + e.bssid + " " + e.ssid + " " + e.name + " " + e.registeredDate);
					 
				} while (cursor.moveToNext());
			}
		     
			cursor.close();
		
		}
	}
	
	/**
	 * Shallow copy: the list is new but its entries are shared with the cache.
	 */
	public final ArrayList copyList() {
		synchronized (lock) {
			ArrayList list = cache;
			return list == null ? null : (ArrayList)list.clone();
		}
	}
	
	/**
	 * Returns the live cache, which loadCache clears and refills on every change.
	 */
	public final ArrayList getList() {
		return cache;
	}
	
	public final boolean containsBssid(final String bssid) {
		synchronized (lock) {
			return findCached(bssid) != null;
		}
	}
	
	/**
	 * Exact, case-sensitive match on ssid, read under lock.
	 */
	public final boolean containsSsid(String ssid) {
		synchronized (lock) {
			if(ssid == null || cache == null) return false;
			final Iterator iterator = cache.iterator();
			while (iterator.hasNext()) {
				final MyFiEntry item = (MyFiEntry)iterator.next();
				if (item.ssid.equals(ssid)) 
					return true;
			}
			return false;
		}
	}
	
	// Rejects blank SSIDs and the listed hotspot names.
	public static boolean isValidSsid(String ssid) {
		return ssid != null && !ssid.equals("") 
				&& !ssid.equals(" ") 
				&& !ssid.startsWith("olleh") 
				&& !ssid.startsWith("T wifi zone")
				&& !ssid.endsWith("U+zone");
	}
	
	
	/**
	 * Delete by ssid.
	 * 
	 * @return Rows changed.
	 */
	public final int deleteBySsid(String ssid) {
		int r = 0;
		if (ssid != null) {
			if (AgentConfig.isDebug()) AgentLog.logDebug("PROJX", logTag, "delete " + ssid);
			synchronized (lock) {
				if (database == null || database.isOpen() == false) return r;
				
				final String whereClause = MyWifiColumn.ssid.name() + "=?";
				final String[] whereArgs = { ssid };
				// Deletes every row with this ssid, whatever its bssid, and returns the count.
				r = database.delete("myfilist", whereClause, whereArgs);
				
				loadCache();
				// Keeps the location store in step; called while this lock is held, and
				// removeBySsid takes its own lock.
				AgentDatabases.getSpeedStore().removeBySsid(ssid);
			}
		}
		return r;
	}

	public final void saveRecord(MyFiEntry entry) {
		if (entry != null && entry.ssid != null && entry.bssid != null) {
			
			// SSIDs rejected by isValidSsid are dropped without notice.
			if (MyWifiDatabase.isValidSsid(entry.ssid) == false) {
				return;
			}
			
			synchronized (lock) {
				if (database == null || database.isOpen() == false) return;
				
				ContentValues values = new ContentValues();
				values.put(MyWifiColumn.bssid.name(), entry.bssid);
				values.put(MyWifiColumn.ssid.name(), entry.ssid);
				values.put(MyWifiColumn.name.name(), entry.name);
				values.put(MyWifiColumn.registdate.name(), entry.registeredDate);
				values.put(MyWifiColumn.type.name(), entry.type.ordinal());		

				Cursor cursor = null;
				boolean exists = false;
				String bssid = entry.bssid;
				if (database != null && database.isOpen()) {
					if (bssid != null) {
						cursor = database.query("myfilist", null, MyWifiColumn.bssid.name() + "=?", new String[]{ bssid }, null, null, null);
					}
					exists = (cursor!=null && cursor.moveToFirst());
				}
				if (cursor != null) {
					cursor.close();
				}
				// An existing bssid row is never updated, so the first registration's values
				// remain.
				if (exists) {
					AgentLog.logDebug("PROJX", logTag, "already exist " + entry.bssid); 
				} else {
					if (AgentConfig.isDebug()) AgentLog.logDebug("PROJX", logTag, "insert " + entry.bssid); 
					database.insertOrThrow("myfilist", null, values);
				}				

				loadCache();
				
				final String cellNetworkId = DeviceInfo.getCellNetworkId();
				// -1 marks both bounds unset. For a BSSID already listed under this cell id,
				// putNetwork overwrites its stored bounds with -1.
				AgentDatabases.getSpeedStore().putNetwork(cellNetworkId, entry.bssid, entry.ssid, -1, -1);
			}
		}
	}
	
	/**
	 * Static and lock-free; it works on any list, such as a copy from copyList.
	 */
	public static MyFiEntry findInList(String bssid, ArrayList list) {
		if (bssid == null || list == null) return null;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			MyFiEntry e = (MyFiEntry)it.next();
			if (e.bssid.equals(bssid)) return e;
		}
		return null;
	}
	
	public final MyFiEntry findByBssid(final String bssid) {
		synchronized (lock) {
			return findCached(bssid);
		}
	}
	
	/**
	 * Both type and bssid must match; since bssid is unique in the table, at most one entry can
	 * match.
	 */
	public final MyFiEntry findByBssidAndType(final String bssid, final MyFiType type) {
		synchronized (lock) {
			if (bssid == null || cache == null) return null;
		
			Iterator it = cache.iterator();
			while (it.hasNext()) {
				MyFiEntry e = (MyFiEntry)it.next();
				if (e.type == type && e.bssid.equals(bssid)) return e;
			}	
			return null;
		}
	}
	
	private MyFiEntry findCached(final String bssid) {
		if (bssid == null || cache == null) return null;
		
		Iterator it = cache.iterator();
		while (it.hasNext()) {
			MyFiEntry e = (MyFiEntry)it.next();
			if (e.bssid.equals(bssid)) return e;
		}	
		return null;
	}

}
