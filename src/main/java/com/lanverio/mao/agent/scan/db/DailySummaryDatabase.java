/*
 * Stores one summary row per yyyy-MM-dd date in SQLite and keeps an in-memory list of those rows,
 * newest first. getInstance opens the database, drops rows older than 30 days and loads the list.
 * saveSummary merges each incoming record with that day's stored row: most counters and durations
 * are added onto the cached values, a few are replaced. Every successful save ends with a reload
 * of the list. getSummary answers from the list without touching the database. Writes, purges,
 * reloads and lookups run under lock.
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

/**
 * 날짜별 통계 정보를 db에 저장 하고 캐시로 보유 한다.
 */
public final class DailySummaryDatabase {
    private static DailySummaryDatabase instance = null;
    /**
     * Counts getInstance calls; nothing in this class reads or decrements it.
     */
    private static int openCount = 0;
    /**
     * sdate is UNIQUE, so a second insert for the same day would fail and insertOrThrow would
     * throw. saveSummary checks hasEntry first to avoid that.
     */
    static final String createTableSql = "CREATE TABLE IF NOT EXISTS summary ("
            + DailySummaryColumn.date.name() + " LONG DEFAULT 0,"
            + DailySummaryColumn.sdate.name() + " TEXT NOT NULL UNIQUE,"
            + DailySummaryColumn.connectedAPNum.name() + " INT DEFAULT 0,"
            + DailySummaryColumn.connectedNum.name() + " INT DEFAULT 0,"
            + DailySummaryColumn.disconnectedAPNum.name() + " INT DEFAULT 0,"
            + DailySummaryColumn.disconnectedNum.name() + " INT DEFAULT 0,"
            + DailySummaryColumn.goodAPNum.name() + " INT DEFAULT 0,"
            + DailySummaryColumn.badAPNum.name() + " INT DEFAULT 0,"
            + DailySummaryColumn.wifiConnectedFor.name() + " LONG DEFAULT 0,"
            + DailySummaryColumn.cellConnectedFor.name() + " LONG DEFAULT 0,"
            + DailySummaryColumn.bbInitiatedNum.name() + " INT DEFAULT 0,"
            + DailySummaryColumn.zombieAPNum.name() + " INT DEFAULT 0,"
            + DailySummaryColumn.wifiTraffic.name() + " LONG DEFAULT 0,"
            + DailySummaryColumn.cellTraffic.name() + " LONG DEFAULT 0,"
            + DailySummaryColumn.sumAutoWifiOn.name() + " INT DEFAULT 0"
            + ");";
    /**
     * DailyCleanRecord rows, newest date first, rebuilt wholesale by loadCache.
     */
    private ArrayList records;
    private DailySummaryHelper helper;
    private SQLiteDatabase database;
    /**
     * Stays null until getInstance assigns it. It must be set before purgeOldEntries runs, because
     * synchronizing on null throws NullPointerException.
     */
    private Object lock;

    private final String logTag = "XDailySummaryDatabase@" + Integer.toHexString(hashCode());

    /**
     * Only the helper is built here; getInstance opens the database.
     */
    private DailySummaryDatabase(Context context) {
        helper = new DailySummaryHelper(context, "xdailysummarydb.db");
    }

    public static synchronized DailySummaryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DailySummaryDatabase(context);
            if (AgentConfig.isDebug()) {
                AgentLog.logError("PROJX", instance.logTag, "XDB4 open: (sDate connectedAPNum connectedNum disconnectedAPNum disconnectedNum goodAPNum badAPNum wifiConnectedFor cellConnectedFor bbInitiatedNum zombieAPNum)");
            }

            // database, lock and records are all set before purgeOldEntries, which uses all three.
            instance.database = instance.helper.getWritableDatabase();
            instance.lock = new Object();
            instance.records = new ArrayList();
            instance.purgeOldEntries();//오래된 데이터가 있으면 정리 한다.
            instance.loadCache();//db에서 데이터를 읽는다.
        }
        // Incremented on every call, including calls that return the existing instance.
        openCount++;
        return instance;

    }

    /**
     * db에서 읽어 캐시를 다시 만든다.
     */
    private void loadCache() {

        // Clears and refills the list from the whole table. Because sdate is unique, each date
        // appears at most once.
        synchronized (lock) {

            if (database != null && database.isOpen()) {
                Cursor cursor = database.query("summary", null, null, null, null, null, DailySummaryColumn.date.name() + " desc");
                records.clear();
                if (cursor.moveToFirst()) {
                    do {
                        DailyCleanRecord record = new DailyCleanRecord();
                        record.date = cursor.getLong(cursor.getColumnIndex(DailySummaryColumn.date.name()));
                        record.sdate = cursor.getString(cursor.getColumnIndex(DailySummaryColumn.sdate.name()));
                        record.connectedApNum = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.connectedAPNum.name()));
                        record.connectedNum = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.connectedNum.name()));
                        record.disconnectedApNum = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.disconnectedAPNum.name()));
                        record.disconnectedNum = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.disconnectedNum.name()));
                        record.goodApNum = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.goodAPNum.name()));
                        record.badApNum = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.badAPNum.name()));
                        record.wifiConnectedFor = cursor.getLong(cursor.getColumnIndex(DailySummaryColumn.wifiConnectedFor.name()));
                        record.cellConnectedFor = cursor.getLong(cursor.getColumnIndex(DailySummaryColumn.cellConnectedFor.name()));
                        record.bbInitiatedNum = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.bbInitiatedNum.name()));
                        record.zombieApNum = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.zombieAPNum.name()));
                        record.wifiTraffic = cursor.getLong(cursor.getColumnIndex(DailySummaryColumn.wifiTraffic.name()));
                        record.cellTraffic = cursor.getLong(cursor.getColumnIndex(DailySummaryColumn.cellTraffic.name()));
                        record.sumAutoWifiOn = cursor.getInt(cursor.getColumnIndex(DailySummaryColumn.sumAutoWifiOn.name()));
                        records.add(record);
                        if (AgentConfig.isDebug()) {
                            AgentLog.logVerbose("PROJX", logTag, "XDB4 read: " + record.toString());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * 30일이 지난 레코드를 제거 하고 캐시를 다시 만든다.
     */
    public void purgeOldEntries() {

        synchronized (lock) {
            if (database != null && database.isOpen()) {
                // Example: a row counted 31 days away by DateUtil.daysBetween is deleted; one
                // counted 30 days away stays. The delete matches the exact millisecond date, so
                // every row sharing that timestamp goes with it.
                Cursor cursor = database.query("summary", null, null, null, null, null, DailySummaryColumn.date.name() + " desc");
                records.clear();
                if (cursor.moveToFirst()) {
                    do {
                        DailyCleanRecord record = new DailyCleanRecord();
                        record.date = cursor.getLong(cursor.getColumnIndex(DailySummaryColumn.date.name()));

                        //30일이 지난 레코드는 제거 한다.
                        if (DateUtil.daysBetween(System.currentTimeMillis(), record.date) > 30) {
                            database.delete("summary", DailySummaryColumn.date.name() + "=?", new String[]{String.valueOf(record.date)});
                            if (AgentConfig.isDebug()) {
                                AgentLog.logError("PROJX", logTag, "XDB4 remove: " + record.toString());
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Reloads while still holding lock; Java monitors are reentrant, so loadCache's
                // own synchronized block does not block.
                loadCache();

            }
        }
    }

    /**
     * 통계 정보를 저장한다. 같은 날짜의 레코드가 있으면 캐시의 값과 합쳐서 업데이트 한다.
     */
    public void saveSummary(DailyCleanRecord record) {

        // A null record is ignored, and a closed database writes nothing and skips the reload.
        if (record != null) {
            synchronized (lock) {

                if (database != null && database.isOpen()) {
                    ContentValues values = new ContentValues();
                    values.put(DailySummaryColumn.sdate.name(), record.sdate);
                    values.put(DailySummaryColumn.date.name(), record.date);
                    // Good and bad AP counts overwrite the stored values on both paths instead of
                    // adding to them.
                    values.put(DailySummaryColumn.goodAPNum.name(), record.goodApNum);
                    values.put(DailySummaryColumn.badAPNum.name(), record.badApNum);

                    boolean alreadyExist = hasEntry(record.sdate);
                    if (alreadyExist) {
                        // Relies on the cache holding the row hasEntry just found. That holds
                        // because getInstance loads the cache and every save here ends with
                        // loadCache.
                        DailyCleanRecord current = findCached(record.sdate);
                        // Example: a stored 3000 plus an incoming 500 gives 3500.
                        long wifiMax = record.wifiConnectedFor + current.wifiConnectedFor;
                        values.put(DailySummaryColumn.wifiConnectedFor.name(), wifiMax);

                        long cellTime = record.cellConnectedFor + current.cellConnectedFor;
                        values.put(DailySummaryColumn.cellConnectedFor.name(), cellTime);

                        int accessApNum = record.connectedApNum + current.connectedApNum;
                        values.put(DailySummaryColumn.connectedAPNum.name(), accessApNum);

                        int accessNum = record.connectedNum + current.connectedNum;
                        values.put(DailySummaryColumn.connectedNum.name(), accessNum);

                        int disAccessApNum = record.disconnectedApNum + current.disconnectedApNum;
                        values.put(DailySummaryColumn.disconnectedAPNum.name(), disAccessApNum);

                        int disAccessNum = record.disconnectedNum + current.disconnectedNum;
                        values.put(DailySummaryColumn.disconnectedNum.name(), disAccessNum);

                        int bbConnectNum = record.bbInitiatedNum + current.bbInitiatedNum;
                        values.put(DailySummaryColumn.bbInitiatedNum.name(), bbConnectNum);

                        // The zombie count replaces the stored value instead of being summed.
                        int zombieApNum = record.zombieApNum;
                        values.put(DailySummaryColumn.zombieAPNum.name(), zombieApNum);

                        long wifiTraffic = record.wifiTraffic + current.wifiTraffic;
                        values.put(DailySummaryColumn.wifiTraffic.name(), wifiTraffic);

                        long cellTraffic = record.cellTraffic + current.cellTraffic;
                        values.put(DailySummaryColumn.cellTraffic.name(), cellTraffic);

                        int autoSumWifiOn = record.sumAutoWifiOn + current.sumAutoWifiOn;
                        values.put(DailySummaryColumn.sumAutoWifiOn.name(), autoSumWifiOn);

                        if (AgentConfig.isDebug()) {
                            AgentLog.logError("PROJX", logTag, "XDB4 updated: " + record.sdate + " " + record.wifiConnectedFor + " " + record.connectedApNum + " / " + record.disconnectedNum + " " + record.disconnectedApNum);
                        }
                        //current에 있는 데이터를 기본 으로 여기서는 consolidate 한다.
                        database.update("summary", values, DailySummaryColumn.sdate.name() + "=?", new String[]{record.sdate});
                    } else {
                        values.put(DailySummaryColumn.wifiConnectedFor.name(), record.wifiConnectedFor);
                        values.put(DailySummaryColumn.cellConnectedFor.name(), record.cellConnectedFor);
                        values.put(DailySummaryColumn.connectedAPNum.name(), record.connectedApNum);
                        values.put(DailySummaryColumn.connectedNum.name(), record.connectedNum);
                        values.put(DailySummaryColumn.disconnectedAPNum.name(), record.disconnectedApNum);
                        values.put(DailySummaryColumn.disconnectedNum.name(), record.disconnectedNum);
                        values.put(DailySummaryColumn.bbInitiatedNum.name(), record.bbInitiatedNum);
                        values.put(DailySummaryColumn.zombieAPNum.name(), record.zombieApNum);
                        values.put(DailySummaryColumn.wifiTraffic.name(), record.wifiTraffic);
                        values.put(DailySummaryColumn.cellTraffic.name(), record.cellTraffic);
                        values.put(DailySummaryColumn.sumAutoWifiOn.name(), record.sumAutoWifiOn);

                        //data 가 신규 성 이므로 그냥 저장한다.
                        if (AgentConfig.isDebug()) {
                            AgentLog.logError("PROJX", logTag, "XDB4 insert: " + record.sdate + " " + record.wifiConnectedFor + " " + record.connectedApNum + " / " + record.disconnectedNum + " " + record.disconnectedApNum);
                        }

                        database.insertOrThrow("summary", null, values);
                    }

                    // The reload lets findCached see the merged totals on the next save.
                    loadCache();
                }
            }
        }

    }

    /**
     * 캐시에서 해당 날짜의 통계 정보를 찾는다.
     */
    public DailyCleanRecord getSummary(final String sDate) {
        // Returns the cached object itself, not a copy. It returns null when no row has that date
        // or sDate is null.
        synchronized (lock) {
            DailyCleanRecord summary = findCached(sDate);
            return summary;
        }
    }

    /**
     * 해당 날짜와 일치 하는 레코드가 있는지 검사 한다.
     */
    private boolean hasEntry(final String sDate) {
        // Returns false without querying when the database is closed or sDate is null. It is
        // called under lock from saveSummary.
        Cursor cursor = null;
        boolean exists = false;
        if (database != null && database.isOpen()) {
            if (sDate != null) {
                cursor = database.query("summary", null, DailySummaryColumn.sdate.name() + "=?", new String[]{sDate}, null, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        }

        if (cursor != null) cursor.close();
        return exists;
    }

    /**
     * 해당 날짜와 일치 하는 레코드를 반환 한다. 없으면 null 반환한다.
     */
    private DailyCleanRecord findCached(String sDate) {
        // Returns the first entry whose sdate matches. sdate is NOT NULL in the schema, so the
        // equals call has a non-null receiver.
        if (sDate != null && records != null) {

            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
                DailyCleanRecord record = (DailyCleanRecord) iterator.next();
                if (record.sdate.equals(sDate)) {
                    return record;
                }
            }
        }
        return null;
    }
}
