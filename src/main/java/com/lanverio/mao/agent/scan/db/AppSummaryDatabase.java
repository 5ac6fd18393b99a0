/*
 * Keeps a SQLite table of received bytes for each installed non-system app, one row per package
 * and yyyy-MM-dd day, and mirrors it in an in-memory list ordered newest first. getInstance opens
 * the database, loads the list and deletes stale rows. saveAppSnapshots and recordTraffic then
 * read the per-uid receive counter for every non-system app and either update that day's row or
 * insert one. recordTraffic also splits the counter's growth into wifi and cell totals, crediting
 * it to the network reported on the previous call, which is kept in wifiState. Queries, writes and
 * cache reloads run while holding lock.
 */
package com.lanverio.mao.agent.scan.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.device.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppSummaryDatabase {

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static AppSummaryDatabase instance = null;
    public static int sessionCount = 0;
    private DailyUcSummaryDbHelper helper;                              // 로컬 db 생성하는 헬퍼.
    private SQLiteDatabase database;
    /**
     * Raw list of AppUsageRecord rows ordered by date descending. loadCache replaces its contents
     * wholesale; findRecord and getCache read it, and callers hold lock while they do.
     */
    private ArrayList records;
    private final String logTag = "XDailyUCSummaryDatabase@" + Integer.toHexString(hashCode());
    /**
     * Monitor guarding table writes and the records list. hasEntry and findRecord do not take it
     * themselves, so they are only called from code already inside this block.
     */
    private Object lock = new Object();

    /**
     * The table has no unique key on appPkg and sDate, so one row per package per day holds only
     * because every writer calls hasEntry before choosing update or insert, all under lock.
     */
    static final StringBuilder createTableSql = new StringBuilder("CREATE TABLE IF NOT EXISTS ucsummary (")
            .append(DailyUcColumn.date.name()).append(" LONG DEFAULT 0,")
            .append(DailyUcColumn.sDate.name()).append(" TEXT,")
            .append(DailyUcColumn.appName.name()).append(" TEXT NOT NULL,")
            .append(DailyUcColumn.appPkg.name()).append(" TEXT NOT NULL,")
            .append(DailyUcColumn.batteryUsed.name()).append(" INT DEFAULT 0,")
            .append(DailyUcColumn.totalRXBytes.name()).append(" LONG DEFAULT 0,")
            .append(DailyUcColumn.wifiTraffic.name()).append(" LONG DEFAULT 0,")
            .append(DailyUcColumn.cellTraffic.name()).append(" LONG DEFAULT 0);");

    private Context context;
    /**
     * -1 means no network sample yet, 0 means the last recordTraffic call saw cell, and 1 means it
     * saw wifi. It selects which traffic column receives the next delta.
     */
    private int wifiState = -1; //flag 사용

    /**
     * 싱글톤으로만 생성 되도록 private 으로 선언.
     */
    private AppSummaryDatabase(final Context context) {
        this.context = context;
        // Only the helper is built here; getInstance opens the database afterwards.
        helper = new DailyUcSummaryDbHelper(context, "xdailyucsummarydb.db");

    }

    /***
     * 당일 기준으로 앱들의 스냅샷을 저장 한다.
     */
    public void saveAppSnapshots() {

        // One timestamp serves the whole pass, so every row written by this call shares the same
        // date and sDate.
        long now = System.currentTimeMillis();
        // now는 현재 시각.
        if (context != null) {
            PackageManager pkm = context.getPackageManager();
            if (pkm != null) {
                List<ApplicationInfo> appList = pkm.getInstalledApplications(PackageManager.GET_META_DATA);

                // A single record object is reused for every app. Each iteration overwrites every
                // field that is later copied into ContentValues, so no value carries over from the
                // previous app.
                AppUsageRecord appRecord = new AppUsageRecord();
                if (appList != null) { //요고 리스트가 받아졌는지 확인 한다.

                    for (ApplicationInfo app : appList) {
                        // Apps carrying FLAG_SYSTEM are skipped.
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) { //system app은 감지 에서 제외 시키자!!!
                            appRecord.date = now;
                            appRecord.sDate = DateUtil.formatDate(now, "yyyy-MM-dd");
                            appRecord.appName = pkm.getApplicationLabel(app).toString();
                            appRecord.appPkg = app.packageName;
                            appRecord.batteryUsed = -1; //요고 에러 값.
                            // TrafficStats.getUidRxBytes gives bytes received by that uid since
                            // boot, or -1 when unsupported; the raw value is stored as it comes.
                            appRecord.totalRXBytes = TrafficStats.getUidRxBytes(app.uid); //앱마다 uid가 존재 한다.

                            synchronized (lock) {
                                boolean alreadyExist = false;

                                // A closed or missing database makes this app a silent no-op.
                                if (appRecord.appName != null && appRecord.appPkg != null && database != null && database.isOpen()) {
                                    ContentValues values = new ContentValues();
                                    values.put(DailyUcColumn.date.name(), appRecord.date);
                                    values.put(DailyUcColumn.sDate.name(), appRecord.sDate);
                                    values.put(DailyUcColumn.appName.name(), appRecord.appName);
                                    values.put(DailyUcColumn.appPkg.name(), appRecord.appPkg);
                                    values.put(DailyUcColumn.batteryUsed.name(), appRecord.batteryUsed);
                                    // The wifi and cell columns are not put here. An update
                                    // therefore keeps their stored totals, and an insert leaves
                                    // them at the column default of 0.
                                    values.put(DailyUcColumn.totalRXBytes.name(), appRecord.totalRXBytes);

                                    // This check-then-write runs inside the lock, which keeps at
                                    // most one row per package and day.
                                    alreadyExist = hasEntry(appRecord.appPkg, appRecord.sDate); //check existing record

                                    if (alreadyExist) {//이미 존재 하니가, 그 레코드에 업데이트 한다.
                                        if (AgentConfig.isDebug()) {
                                            AgentLog.logVerbose("PROJX", logTag, "XDBUCSummary updated: " + appRecord.sDate + "/" + appRecord.appName + "/" + appRecord.totalRXBytes + "/" + wifiState);
                                        }
                                        //날짜別 레코드에 해당 되는 거 업데이트 한다.
                                        database.update("ucsummary", values, DailyUcColumn.appPkg.name() + "=?" + " AND " + DailyUcColumn.sDate.name() + "=?", new String[]{appRecord.appPkg, appRecord.sDate});
                                    } else {//없는 상태면, 레코드 만들자.
                                        if (AgentConfig.isDebug()) {
                                            AgentLog.logVerbose("PROJX", logTag, "XDBUCSummary insert: " + appRecord.sDate + "/" + appRecord.appName + "/" + appRecord.totalRXBytes + "/" + wifiState);
                                        }
                                        database.insertOrThrow("ucsummary", null, values);
                                    }
                                }

                            }
                        }
                    }

                    // The cache is reloaded once after the full pass so that findRecord in
                    // recordTraffic sees the rows just written.
                    loadCache();//db에서 데이터를 읽는다. (다시 cache)
                }

            }
        }
    }

    /***
     * instance 선언 한다. 여기서 db open 시킨다.
     */
    public static synchronized AppSummaryDatabase getInstance(Context context) {
        // Order matters: database must be open before loadCache and purgeOldRecords, which skip
        // work when it is null. records must also exist before loadCache clears it. Once the
        // instance exists, later Context arguments are ignored.
        if (instance == null) {
            instance = new AppSummaryDatabase(context);         // db 생성.
            // getWritableDatabase may create or upgrade the file through the helper and throws if
            // the file cannot be opened.
            instance.database = instance.helper.getWritableDatabase(); // open a database to read/write if possible or throw an exception
            instance.records = new ArrayList();
            instance.loadCache();//db에서 데이터를 읽는다.
            // purgeOldRecords reloads the cache itself after deleting.
            instance.purgeOldRecords(); // 오래된 데이터를 정리 한다.
        }

        return instance;
    }

    /***
     * db to array로 데이터를 읽자!!!
     */
    private void loadCache() {

        // Reads the whole table newest first, so the first cached entry for a package is its
        // latest day; findRecord relies on this. Columns are looked up by name, so their order in
        // the schema does not matter.
        synchronized (lock) {

            if (database != null && database.isOpen()) {
                Cursor cursor = database.query("ucsummary", null, null, null, null, null, DailyUcColumn.date.name() + " desc");
                records.clear();
                // This line logs even when debug is off.
                AgentLog.logVerbose("PROJX", logTag, "makecache count : " + cursor.getCount());

                if (cursor.moveToFirst()) {
                    do {
                        AppUsageRecord record = new AppUsageRecord();
                        record.date = cursor.getLong(cursor.getColumnIndex(DailyUcColumn.date.name()));
                        record.sDate = cursor.getString(cursor.getColumnIndex(DailyUcColumn.sDate.name()));
                        record.appName = cursor.getString(cursor.getColumnIndex(DailyUcColumn.appName.name()));
                        record.appPkg = cursor.getString(cursor.getColumnIndex(DailyUcColumn.appPkg.name()));
                        record.batteryUsed = cursor.getInt(cursor.getColumnIndex(DailyUcColumn.batteryUsed.name()));
                        record.totalRXBytes = cursor.getLong(cursor.getColumnIndex(DailyUcColumn.totalRXBytes.name()));
                        record.wifiTraffic = cursor.getLong(cursor.getColumnIndex(DailyUcColumn.wifiTraffic.name()));
                        record.cellTraffic = cursor.getLong(cursor.getColumnIndex(DailyUcColumn.cellTraffic.name()));
                        records.add(record);
                        if (AgentConfig.isDebug()) {
                            AgentLog.logVerbose("PROJX", logTag, "make cached: " + record);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /***
     * 하루가 지난 레코드를 제거 하고 캐시를 다시 만든다.
     */
    private void purgeOldRecords() {
        // Deletes each row for which DateUtil.daysBetween(now, date) exceeds 1. The delete matches
        // on appPkg and sDate, removing that package's row for that day. A row counted 2 days away
        // goes; one counted 1 day away stays.
        synchronized (lock) {
            if (database != null && database.isOpen()) {
                Cursor cursor = database.query("ucsummary", null, null, null, null, null, DailyUcColumn.date.name() + " desc");
                // The list stays empty here and is refilled by loadCache at the end, after this
                // lock is released.
                records.clear();

                if (AgentConfig.isDebug()) {
                    AgentLog.logVerbose("PROJX", logTag, "XDBUCSummary checkDBEntry : " + cursor.getCount());
                }

                if (cursor.moveToFirst()) // 한 개라도 존재 하면, db 상에 이미 데이터 가 존재 함.
                {
                    do {
                        AppUsageRecord record = new AppUsageRecord();
                        record.date = cursor.getLong(cursor.getColumnIndex(DailyUcColumn.date.name()));
                        record.sDate = cursor.getString(cursor.getColumnIndex(DailyUcColumn.sDate.name()));
                        record.appPkg = cursor.getString(cursor.getColumnIndex(DailyUcColumn.appPkg.name()));

                        if (DateUtil.daysBetween(System.currentTimeMillis(), record.date) > 1) {
                            database.delete("ucsummary", DailyUcColumn.appPkg.name() + "=?" + " AND " + DailyUcColumn.sDate.name() + "=?", new String[]{record.appPkg, record.sDate});
                            if (AgentConfig.isDebug()) {
                                AgentLog.logError("PROJX", logTag, "XDBUCSummary remove!!: " + record.toString());
                            }
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        // loadCache takes lock again on its own.
        loadCache();
    }

    /***
     * 해당 패키지와 날짜의 레코드가 있는지 검사 한다.
     */
    private boolean hasEntry(String appPkg, final String sDate) {
        // Returns true when at least one row matches. It returns false without querying when the
        // database is closed or either argument is null, and it closes the cursor on every path.
        Cursor cursor = null;
        boolean exists = false;
        if (database != null && database.isOpen()) {
            if (appPkg != null && sDate != null) {
                AgentLog.logVerbose("PROJX", logTag, "getCursor : " + appPkg + "/" + sDate);
                cursor = database.query("ucsummary", null, DailyUcColumn.appPkg.name() + "=?" + " AND " + DailyUcColumn.sDate.name() + "=?", new String[]{appPkg, sDate}, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        }
        if (cursor != null) cursor.close();

        return exists;

    }

    /***
     * 앱별 수신 바이트를 기록 하고, 이전 네트워크 상태에 따라 wifi/cell 트래픽을 누적 한다.
     */
    public void recordTraffic(final long currentTime, final boolean currentWifi) {

        // One record object is reused across all apps, the same way saveAppSnapshots does.
        AppUsageRecord current = new AppUsageRecord();

        if (context != null) {
            PackageManager pkm = context.getPackageManager(); //현재 실행 되고 있는 app에 대한 패키지 매니저 얻기
            if (pkm != null) {
                List<ApplicationInfo> appList = pkm.getInstalledApplications(PackageManager.GET_META_DATA);

                for (ApplicationInfo app : appList) {
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {

                        current.date = currentTime;
                        current.sDate = DateUtil.formatDate(currentTime, "yyyy-MM-dd");
                        current.appName = pkm.getApplicationLabel(app).toString();
                        current.appPkg = app.packageName;
                        current.batteryUsed = -1; //요고 에러 값.
                        current.totalRXBytes = TrafficStats.getUidRxBytes(app.uid); //앱마다 uid가 존재 한다.

                        if (current.appName != null && current.appPkg != null) {
                            synchronized (lock) {

                                if (database != null && database.isOpen()) {

                                    ContentValues values = new ContentValues();
                                    // Stays 0 when wifiState is -1 or no cached row exists. In
                                    // that case only the counter baseline is written.
                                    long diffTotalRXBytes = 0;
                                    values.put(DailyUcColumn.date.name(), current.date);
                                    values.put(DailyUcColumn.sDate.name(), current.sDate);
                                    values.put(DailyUcColumn.appName.name(), current.appName);
                                    values.put(DailyUcColumn.appPkg.name(), current.appPkg);
                                    values.put(DailyUcColumn.batteryUsed.name(), current.batteryUsed);
                                    // Storing the current counter makes it the baseline for the
                                    // next call's rxDelta, once loadCache has reloaded it.
                                    values.put(DailyUcColumn.totalRXBytes.name(), current.totalRXBytes);

                                    // On the first call after creation, or after setWifiState(-1),
                                    // no traffic is credited; only a baseline is recorded.
                                    if (wifiState != -1) {
                                        if (currentWifi) {      //현재 wifi
                                            // The bytes received since the last sample are
                                            // credited to the previous network. Example: last
                                            // sample on cell at 1000, now wifi at 1500, stored
                                            // cellTraffic 200 on the same day, so cellTraffic
                                            // becomes 700 and wifiTraffic is left unchanged.
                                            if (wifiState == 0) { //cell -> wifi
                                                // before comes from the cache as of the last reload.
                                                // It may belong to an earlier sDate, in which case
                                                // today's new row starts from the delta alone.
                                                AppUsageRecord before = findRecord(current.appPkg); //날짜도 들어 가 있음...

                                                if (before != null) {
                                                    diffTotalRXBytes = rxDelta(before, current);
                                                    // Despite the local name, this total is written to
                                                    // the cellTraffic column.
                                                    long wifiTraffic = (current.sDate.equals(before.sDate) ? before.cellTraffic : 0) + diffTotalRXBytes;
                                                    values.put(DailyUcColumn.cellTraffic.name(), wifiTraffic);
                                                }
                                            } else {
                                                // wifi to wifi: the delta is added to the day's
                                                // wifiTraffic.
                                                AppUsageRecord before = findRecord(current.appPkg); //날짜도 들어 가 있음...

                                                if (before != null) {
                                                    diffTotalRXBytes = rxDelta(before, current);
                                                    long wifiTraffic = (current.sDate.equals(before.sDate) ? before.wifiTraffic : 0) + diffTotalRXBytes;
                                                    values.put(DailyUcColumn.wifiTraffic.name(), wifiTraffic);
                                                }
                                            }

                                        } else {//현재 cell
                                            // wifi to cell: the previous sample was on wifi, so
                                            // the delta goes to wifiTraffic.
                                            if (wifiState == 1) { //wifi -> cell
                                                AppUsageRecord before = findRecord(current.appPkg); //날짜도 들어 가 있음

                                                if (before != null) {
                                                    diffTotalRXBytes = rxDelta(before, current);
                                                    long wifiTraffic = (current.sDate.equals(before.sDate) ? before.wifiTraffic : 0) + diffTotalRXBytes;
                                                    values.put(DailyUcColumn.wifiTraffic.name(), wifiTraffic);
                                                }
                                            } else { //cell->cell
                                                // cell to cell: the delta is added to the day's
                                                // cellTraffic.
                                                AppUsageRecord before = findRecord(current.appPkg); //날짜도 들어 가 있음

                                                if (before != null) {
                                                    diffTotalRXBytes = rxDelta(before, current);
                                                    long cellTraffic = (current.sDate.equals(before.sDate) ? before.cellTraffic : 0) + diffTotalRXBytes;
                                                    values.put(DailyUcColumn.cellTraffic.name(), cellTraffic);
                                                }
                                            }

                                        }

                                    }

                                    // Columns absent from values keep their stored totals on
                                    // update and take the default 0 on insert.
                                    boolean alreadyExist = hasEntry(current.appPkg, current.sDate); //check existing record
                                    if (alreadyExist) {
                                        if (AgentConfig.isDebug()) {
                                            AgentLog.logVerbose("PROJX", logTag, "XDBUCSummary updated: " + current.appPkg + "/" + current.totalRXBytes + "/" + currentWifi + "/" + wifiState + "/" + diffTotalRXBytes);
                                        }
                                        database.update("ucsummary", values, DailyUcColumn.appPkg.name() + "=?" + " AND " + DailyUcColumn.sDate.name() + "=?", new String[]{current.appPkg, current.sDate});
                                    } else {
                                        if (AgentConfig.isDebug()) {
                                            AgentLog.logVerbose("PROJX", logTag, "XDBUCSummary insert: " + current.appPkg + "/" + current.totalRXBytes + "/" + currentWifi + "/" + wifiState + "/" + diffTotalRXBytes);
                                        }
                                        database.insertOrThrow("ucsummary", null, values);
                                    }
                                }
                            }
                        }

                    }
                }
                // wifiState changes only after the full pass, so every app in this call was judged
                // against the same previous state. It is not updated when PackageManager is null.
                if (currentWifi) wifiState = 1;
                else wifiState = 0;
                // The reload lets the next call's findRecord see the baselines written here.
                loadCache();
            } else {
                if (AgentConfig.isDebug()) {
                    AgentLog.logInfo("PROJX", logTag, "XDBUCSummary update packageManager null pointer error");
                }
            }
        }
    }

    /**
     * Overrides the previous-network flag outside lock. Passing -1 makes the next recordTraffic
     * skip traffic crediting.
     */
    public void setWifiState(final int wifiState) {
        this.wifiState = wifiState;
    }

    /**
     * Returns the first cached row for the package, which is its newest day given loadCache's
     * ordering and may belong to an earlier day. It returns null when there is no such row or
     * appPkg is null.
     */
    private AppUsageRecord findRecord(final String appPkg) {

        if (appPkg != null && records != null) {
            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
                AppUsageRecord record = (AppUsageRecord) iterator.next();
                if (record.appPkg.equals(appPkg)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Bytes received since before's count; a count below it means the counter restarted at boot,
     * and an unsupported count (-1) gives 0.
     */
    private static long rxDelta(final AppUsageRecord before, final AppUsageRecord current) {
        // Examples: before 1000 and current 1500 give 500; before 1000 and current 300 give 300;
        // current -1 gives 0; before -1 and current 400 give 400.
        if (current.totalRXBytes < 0) return 0;
        if (before.totalRXBytes < 0 || current.totalRXBytes < before.totalRXBytes) return current.totalRXBytes;
        return current.totalRXBytes - before.totalRXBytes;
    }

    /**
     * Returns a copy of records taken under lock, so later reloads do not change the returned
     * list.
     */
    public ArrayList getCache() {
        synchronized (lock) {
            // The copy holds the same record objects. loadCache builds new objects instead of
            // editing them.
            return new ArrayList(records);
        }
    }
}
