/*
 * Stores per-app data usage, played time and component settings in the appusage table of
 * appusagedata.db, one row per package name. getInstance opens the database once through
 * AppUsageOpenHelper and loads every row into an in-memory list of AppUsageRecord objects. Every
 * getter goes through readUsageValue. It queries one package's row, or every row when the name is
 * "global", and returns a caller-supplied default when no row is found or the database is closed.
 * close releases the database and the cache and clears the singleton, so the next getInstance
 * opens a fresh one.
 */
package com.lanverio.mao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanverio.mao.log.Logger;

import java.util.ArrayList;

/**
 * 앱 데이터 사용 정보를 저장하고 있는 SQLiteDatabase .
 */
public final class AppUsageDatabase {
    /**
     * In the wifi, cell and played-time arrays, index 0 is the session column and 1 to 3 are the
     * numbered slots. The other wifi arrays hold only three numbered entries. Getters index these
     * arrays directly with the caller's slot, so an out-of-range slot throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] wifiUsageColumns = {"wifiusage_session", "wifiusage_0", "wifiusage_1", "wifiusage_2"};
    public static final String[] privateWifiUsageColumns = {"wifiusage_private_0", "wifiusage_private_1", "wifiusage_private_2"};
    public static final String[] publicWifiUsageColumns = {"wifiusage_public_0", "wifiusage_public_1", "wifiusage_public_2"};
    public static final String[] agentWifiUsageColumns = {"wifiusage_agent_0", "wifiusage_agent_1", "wifiusage_agent_2"};
    public static final String[] defaultWifiUsageColumns = {"wifiusage_default_0", "wifiusage_default_1", "wifiusage_default_2"};
    public static final String[] cellUsageColumns = {"cellusage_session", "cellusage_0", "cellusage_1", "cellusage_2"};
    public static final String[] playedTimeColumns = {"playedtime_session", "playedtime_0", "playedtime_1", "playedtime_2"};
    /**
     * Row i holds the five column names for component i in the order enabled, id, value, order,
     * option. CREATE_TABLE_SQL relies on this order when it gives positions 2 and 4 the TEXT type
     * and the rest LONG.
     */
    public static final String[][] componentColumns = {
            {"component_enabled_0", "component_id_0", "component_value_0", "component_order_0", "component_option_0"},
            {"component_enabled_1", "component_id_1", "component_value_1", "component_order_1", "component_option_1"},
            {"component_enabled_2", "component_id_2", "component_value_2", "component_order_2", "component_option_2"},
            {"component_enabled_3", "component_id_3", "component_value_3", "component_order_3", "component_option_3"},
            {"component_enabled_4", "component_id_4", "component_value_4", "component_order_4", "component_option_4"},
            {"component_enabled_5", "component_id_5", "component_value_5", "component_order_5", "component_option_5"},
            {"component_enabled_6", "component_id_6", "component_value_6", "component_order_6", "component_option_6"},
            {"component_enabled_7", "component_id_7", "component_value_7", "component_order_7", "component_option_7"},
            {"component_enabled_8", "component_id_8", "component_value_8", "component_order_8", "component_option_8"},
            {"component_enabled_9", "component_id_9", "component_value_9", "component_order_9", "component_option_9"}};

    /**
     * Package-private so AppUsageOpenHelper.onCreate can run it. packagename is UNIQUE and NOT
     * NULL, so each app has at most one row. Numeric columns default to 0 except cellusagelimited
     * (-1), cellallowed (1) and bbenabled (1); the last two match the defaults that isCellAllowed
     * and isBbEnabled pass.
     */
    final static String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS appusage ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT NOT NULL UNIQUE,"
                    + "appname TEXT,owner TEXT,iconpath TEXT,description TEXT,"
                    + wifiUsageColumns[0] + " LONG DEFAULT 0,"
                    + wifiUsageColumns[1] + " LONG DEFAULT 0,"
                    + wifiUsageColumns[2] + " LONG DEFAULT 0,"
                    + wifiUsageColumns[3] + " LONG DEFAULT 0,"
                    + privateWifiUsageColumns[0] + " LONG DEFAULT 0,"
                    + privateWifiUsageColumns[1] + " LONG DEFAULT 0,"
                    + privateWifiUsageColumns[2] + " LONG DEFAULT 0,"
                    + publicWifiUsageColumns[0] + " LONG DEFAULT 0,"
                    + publicWifiUsageColumns[1] + " LONG DEFAULT 0,"
                    + publicWifiUsageColumns[2] + " LONG DEFAULT 0,"
                    + agentWifiUsageColumns[0] + " LONG DEFAULT 0,"
                    + agentWifiUsageColumns[1] + " LONG DEFAULT 0,"
                    + agentWifiUsageColumns[2] + " LONG DEFAULT 0,"
                    + defaultWifiUsageColumns[0] + " LONG DEFAULT 0,"
                    + defaultWifiUsageColumns[1] + " LONG DEFAULT 0,"
                    + defaultWifiUsageColumns[2] + " LONG DEFAULT 0,"
                    + cellUsageColumns[0] + " LONG DEFAULT 0,"
                    + cellUsageColumns[1] + " LONG DEFAULT 0,"
                    + cellUsageColumns[2] + " LONG DEFAULT 0,"
                    + cellUsageColumns[3] + " LONG DEFAULT 0,"
                    + "cellusagelimited LONG DEFAULT -1,usagetimestamp LONG DEFAULT 0,"
                    + "playedtimetimestamp LONG DEFAULT 0,"
                    + "agentactivated LONG DEFAULT 0,absmode LONG DEFAULT 0,"
                    + "cellallowed LONG DEFAULT 1,bbenabled LONG DEFAULT 1,"
                    + "networktypeicon LONG DEFAULT 0,"
                    + "registeredonserver LONG DEFAULT 0,"
                    + playedTimeColumns[0] + " LONG DEFAULT 0,"
                    + playedTimeColumns[1] + " LONG DEFAULT 0,"
                    + playedTimeColumns[2] + " LONG DEFAULT 0,"
                    + playedTimeColumns[3] + " LONG DEFAULT 0,"
                    + "keyappplayedtime LONG DEFAULT 0,"
                    + "keyappwifidataused LONG DEFAULT 0,"
                    + "keyappcelldataused LONG DEFAULT 0,"
                    + componentColumns[0][0] + " LONG DEFAULT 0,"
                    + componentColumns[0][1] + " LONG DEFAULT 0,"
                    + componentColumns[0][2] + " TEXT,"
                    + componentColumns[0][3] + " LONG DEFAULT 0,"
                    + componentColumns[0][4] + " TEXT,"
                    + componentColumns[1][0] + " LONG DEFAULT 0,"
                    + componentColumns[1][1] + " LONG DEFAULT 0,"
                    + componentColumns[1][2] + " TEXT,"
                    + componentColumns[1][3] + " LONG DEFAULT 0,"
                    + componentColumns[1][4] + " TEXT,"
                    + componentColumns[2][0] + " LONG DEFAULT 0,"
                    + componentColumns[2][1] + " LONG DEFAULT 0,"
                    + componentColumns[2][2] + " TEXT,"
                    + componentColumns[2][3] + " LONG DEFAULT 0,"
                    + componentColumns[2][4] + " TEXT,"
                    + componentColumns[3][0] + " LONG DEFAULT 0,"
                    + componentColumns[3][1] + " LONG DEFAULT 0,"
                    + componentColumns[3][2] + " TEXT,"
                    + componentColumns[3][3] + " LONG DEFAULT 0,"
                    + componentColumns[3][4] + " TEXT,"
                    + componentColumns[4][0] + " LONG DEFAULT 0,"
                    + componentColumns[4][1] + " LONG DEFAULT 0,"
                    + componentColumns[4][2] + " TEXT,"
                    + componentColumns[4][3] + " LONG DEFAULT 0,"
                    + componentColumns[4][4] + " TEXT,"
                    + componentColumns[5][0] + " LONG DEFAULT 0,"
                    + componentColumns[5][1] + " LONG DEFAULT 0,"
                    + componentColumns[5][2] + " TEXT,"
                    + componentColumns[5][3] + " LONG DEFAULT 0,"
                    + componentColumns[5][4] + " TEXT,"
                    + componentColumns[6][0] + " LONG DEFAULT 0,"
                    + componentColumns[6][1] + " LONG DEFAULT 0,"
                    + componentColumns[6][2] + " TEXT,"
                    + componentColumns[6][3] + " LONG DEFAULT 0,"
                    + componentColumns[6][4] + " TEXT,"
                    + componentColumns[7][0] + " LONG DEFAULT 0,"
                    + componentColumns[7][1] + " LONG DEFAULT 0,"
                    + componentColumns[7][2] + " TEXT,"
                    + componentColumns[7][3] + " LONG DEFAULT 0,"
                    + componentColumns[7][4] + " TEXT,"
                    + componentColumns[8][0] + " LONG DEFAULT 0,"
                    + componentColumns[8][1] + " LONG DEFAULT 0,"
                    + componentColumns[8][2] + " TEXT,"
                    + componentColumns[8][3] + " LONG DEFAULT 0,"
                    + componentColumns[8][4] + " TEXT,"
                    + componentColumns[9][0] + " LONG DEFAULT 0,"
                    + componentColumns[9][1] + " LONG DEFAULT 0,"
                    + componentColumns[9][2] + " TEXT,"
                    + componentColumns[9][3] + " LONG DEFAULT 0,"
                    + componentColumns[9][4] + " TEXT);";

    private static AppUsageDatabase instance = null;

    private final String tag = "AppUsageDB@" + Integer.toHexString(this.hashCode());
    private Context context;
    private AppUsageOpenHelper helper;
    private SQLiteDatabase database;
    private ArrayList listeners;
    private Object lock;

    /**
     * Filled by loadUsageCache with one AppUsageRecord per row when the instance is built. close
     * empties it and sets it to null.
     */
    private ArrayList usageCache;

    private AppUsageDatabase(Context context) {
        super();
        this.context = context;
        helper = new AppUsageOpenHelper(this.context, "appusagedata.db");
    }

    /**
     * Synchronized on the class so the instance is built only once, and the first Context is kept.
     * usageCache must exist and the database must be open before loadUsageCache runs, because that
     * method calls isOpen without a null check.
     */
    public static synchronized AppUsageDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppUsageDatabase(context);
            instance.listeners = new ArrayList();
            instance.database = instance.helper.getWritableDatabase();
            instance.lock = new Object();
            instance.usageCache = new ArrayList();
            instance.loadUsageCache();
        }
        return instance;
    }

    /**
     * The database and cache are released while lock is held, so this waits for any read or
     * setCellAllowed already inside the lock. Afterwards isDatabaseOpen is false, so this object's
     * getters return their defaults and setCellAllowed does nothing. getInstance builds a new
     * object because instance is null.
     */
    public final void close() {
        synchronized (lock) {
            if (database != null) {
                if (database.isOpen()) {
                    database.close();
                }
                database = null;
            }
            if (usageCache != null) {
                usageCache.clear();
                usageCache = null;
            }
        }
        instance = null;
        lock = null;
        helper.close();
    }

    /**
     * Copies only packagename, the four wifi and four cell columns, and usagetimestamp from each
     * row; the record's other arrays stay at zero. An empty table leaves the cache empty.
     */
    private void loadUsageCache() {
        if (database.isOpen()) {
            Cursor c = database.query("appusage", null, null, null, null, null, null);
            usageCache.clear();
            Logger.logInfo("PROJX", tag, "count : " + c.getCount());
            if (c.moveToFirst()) {
                do {
                    AppUsageRecord aur = new AppUsageRecord(this);
                    aur.packageName = c.getString(c.getColumnIndex("packagename"));
                    aur.wifiUsage[0] = c.getLong(c.getColumnIndex(wifiUsageColumns[0]));
                    aur.wifiUsage[1] = c.getLong(c.getColumnIndex(wifiUsageColumns[1]));
                    aur.wifiUsage[2] = c.getLong(c.getColumnIndex(wifiUsageColumns[2]));
                    aur.wifiUsage[3] = c.getLong(c.getColumnIndex(wifiUsageColumns[3]));
                    aur.cellUsage[0] = c.getLong(c.getColumnIndex(cellUsageColumns[0]));
                    aur.cellUsage[1] = c.getLong(c.getColumnIndex(cellUsageColumns[1]));
                    aur.cellUsage[2] = c.getLong(c.getColumnIndex(cellUsageColumns[2]));
                    aur.cellUsage[3] = c.getLong(c.getColumnIndex(cellUsageColumns[3]));
                    aur.usageTimestamp = c.getLong(c.getColumnIndex("usagetimestamp"));
                    usageCache.add(aur);
                    Logger.logInfo("PROJX", tag, "packageName : " + aur.packageName
                            + " wifiusage0 : " + aur.wifiUsage[0] + " wifiusage1 : " + aur.wifiUsage[1]
                            + " wifiusage2 : " + aur.wifiUsage[2] + " cellusage0 : " + aur.cellUsage[0]
                            + " cellusage1 : " + aur.cellUsage[1] + " cellusage2 : " + aur.cellUsage[2]);
                } while (c.moveToNext());
                c.close();
            } else {
                c.close();
            }
        }
    }

    private boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Returns null for a null name, every row for "global", and otherwise the row whose
     * packagename equals the argument, passed as a bound parameter. The caller must close the
     * cursor.
     */
    private Cursor queryUsage(String packageName) {
        Cursor cursor = null;
        if (packageName != null) {
            if (packageName.equals("global")) {
                cursor = database.query("appusage", null, null, null, null, null, null);
            } else {
                cursor = database.query("appusage", null, "packagename=?",
                        new String[]{packageName}, null, null, null);
            }
        }
        return cursor;
    }

    private long readUsageValue(String pkg_name, String field_name, long default_value) {
        // Long.MIN_VALUE means no row was read and is replaced by default_value at the end.
        // Example: getGlobalCellUsage over two rows holding 100 and 250 returns 350. An unknown
        // package, a null name or a closed database returns the default.
        long usage = Long.MIN_VALUE;
        if (isDatabaseOpen() && pkg_name != null && field_name != null) {
            synchronized (lock) {
                Cursor cursor = queryUsage(pkg_name);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (pkg_name.equals("global")) {
                            usage = 0L;
                            do {
                                usage += cursor.getLong(cursor.getColumnIndex(field_name));
                            } while (cursor.moveToNext());
                        } else {
                            // A single package reads only the first row; the UNIQUE packagename
                            // rules out a second.
                            usage = cursor.getLong(cursor.getColumnIndex(field_name));
                        }
                    }
                    cursor.close();
                }
            }
        }
        return (usage != Long.MIN_VALUE) ? usage : default_value;
    }

    public final void setCellAllowed(String pkg_name, boolean allowed) {
        // Stored as 1 or 0, the values isCellAllowed compares against.
        long value = allowed ? 1L : 0L;
        if (isDatabaseOpen() && pkg_name != null) {
            synchronized (lock) {
                Cursor cursor = queryUsage(pkg_name);
                if (cursor != null) {
                    // Only an existing row is updated. For an unknown package nothing is inserted
                    // and the call has no effect.
                    if (cursor.moveToFirst()) {
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put("cellallowed", value);
                        database.update("appusage", contentValues,
                                "packagename=?", new String[]{pkg_name});
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * Any stored value other than 1 is false. An unknown package or a closed database yields the
     * default 1, so the result is true.
     */
    public final boolean isCellAllowed(String pkg_name) {
        return (readUsageValue(pkg_name, "cellallowed", 1L) == 1L) ? true : false;
    }
    /**
     * Same rule as isCellAllowed, applied to bbenabled; no method here writes that column.
     */
    public final boolean isBbEnabled(String pkg_name) {
        return (readUsageValue(pkg_name, "bbenabled", 1L) == 1L) ? true : false;
    }

    public final long getPlayedTime(String pkg_name, int slot) {
        // A negative slot is clamped to 0, the session column, but slots above 3 still throw.
        if (slot < 0) { slot = 0; }
        return readUsageValue(pkg_name, playedTimeColumns[slot], 0L);
    }

    public final long getCellUsage(String pkg_name, int slot) {
        // Slot 0 is the session column and 1 to 3 are the numbered ones; the slot is not clamped.
        return readUsageValue(pkg_name, cellUsageColumns[slot], 0L);
    }

    public final long getGlobalCellUsage() {
        // Sums cellusage_0 (slot 1) over every row, and returns 0 when the table is empty.
        return readUsageValue("global", cellUsageColumns[1], 0L);
    }

    public final long getWifiUsage(String pkg_name, int slot) {
        return readUsageValue(pkg_name, wifiUsageColumns[slot], 0L);
    }

    public final long getGlobalWifiUsage() {
        // Sums wifiusage_0 (slot 1) over every row, and returns 0 when the table is empty.
        return readUsageValue("global", wifiUsageColumns[1], 0L);
    }

    public final long getAgentWifiUsage(String pkg_name, int slot) {
        // The agent array has no session entry, so slot 0 reads wifiusage_agent_0 and the valid
        // slots are 0 to 2.
        return readUsageValue(pkg_name, agentWifiUsageColumns[slot], 0L);
    }

    public final long getKeyAppPlayedTime(String pkg_name) {
        // Returns 0 when the package has no row.
        return readUsageValue(pkg_name, "keyappplayedtime", 0L);
    }

    public final long getKeyAppWifiDataUsed(String pkg_name) {
        return readUsageValue(pkg_name, "keyappwifidataused", 0L);
    }

    public final long getKeyAppCellDataUsed(String pkg_name) {
        return readUsageValue(pkg_name, "keyappcelldataused", 0L);
    }
}
