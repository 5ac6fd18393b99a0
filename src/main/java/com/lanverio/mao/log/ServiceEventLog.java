/*
 * Keeps recent service history in preferences and static fields and renders it as a text block for
 * debug reports. recordSelection stores the latest time, event, context hash and detail for each
 * ServiceEvent under "SEL" keys. buildEventLog reads those back, sorts them, and appends lifecycle
 * counters, build and network state, saved Wi-Fi entries, the last play stats saved by
 * loadPlayStats, and usage totals from AgentDatabase. recordStop and dumpStopEvents do the same
 * for StopEvent through a static array.
 */
package com.lanverio.mao.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.scan.db.MyFiEntry;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;
import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.db.AgentDatabase;
import com.lanverio.mao.db.UsageDataAccess;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * DefaultLocale is suppressed for the toLowerCase() call in buildEventLog, which uses no explicit
 * locale.
 */
@SuppressLint({"DefaultLocale"})
public final class ServiceEventLog {
    // Zero until loadPlayStats first runs; buildEventLog prints the PLAY block only when it is
    // non-zero.
    private static volatile long playStartTime;
    private static volatile String playPackage;
    private static volatile String serviceType;
    private static volatile String sessionId;
    // Numeric play stats fall back to -1 when the session lacks a key, as passed to the
    // AgentContext getters in loadPlayStats.
    private static volatile long fileSize;
    private static volatile int contentDuration;
    private static volatile long contentBitrate;
    private static volatile int networkType;
    private static volatile long mobileDownloadBytes;
    private static volatile long mobileResponseTime;
    private static volatile double mobileBandwidth;
    private static volatile double mobileRecentBandwidth;
    private static volatile long wifiDownloadBytes;
    private static volatile long wifiResponseTime;
    private static volatile double wifiBandwidth;
    private static volatile double wifiRecentBandwidth;
    // One slot per StopEvent constant holding its latest formatted line; null until recorded and
    // shared across threads without a lock.
    private static final String[] stopEvents = new String[StopEvent.values().length];

    // Overwrites four keys per event: "SEL<ordinal>1" for the time, "2" for the ordinal, "3" for
    // the context hash in hex and "4" for the detail, so only the latest call per event is kept.
    // For example, SCREEN_ON, ordinal 12, writes SEL121 through SEL124.
    public static void recordSelection(ServiceEvent event, Context context, String detail) {
        AppPreferences.putLong(context, "SEL" + event.ordinal() + "1", System.currentTimeMillis());
        AppPreferences.putInt(context, "SEL" + event.ordinal() + "2", event.ordinal());
        String hash;
        if (context == null) {
            // A null context records the text "nullnull" as its hash.
            hash = "null" + context;
        } else {
            hash = Integer.toHexString(context.hashCode());
        }
        AppPreferences.putString(context, "SEL" + event.ordinal() + "3", hash);
        AppPreferences.putString(context, "SEL" + event.ordinal() + "4", detail);
    }

    // A null context skips only the per-event lines; the remaining sections are still built. The
    // result begins with " event logs\n", and any Throwable instead returns "ServiceEventLog: "
    // plus its stack trace.
    public static String buildEventLog(Context context) {
        String eventLog = "";
        try {
            if (context != null) {
                String[] events = new String[ServiceEvent.values().length];
                for (int i = 0; i < events.length; i++) {
                    long time = AppPreferences.getLong2(context, "SEL" + ServiceEvent.values()[i].ordinal() + "1", 0);
                    int type = AppPreferences.getInt2(context, "SEL" + ServiceEvent.values()[i].ordinal() + "2", 0);
                    String host = AppPreferences.getString2(context, "SEL" + ServiceEvent.values()[i].ordinal() + "3", "null");
                    String entry = AppPreferences.getString2(context, "SEL" + ServiceEvent.values()[i].ordinal() + "4", "null");
                    // The event name comes from the stored ordinal, lower-cased, so a line reads
                    // host hash, event name, detail, e.g. "1a2b screen_on <detail>".
                    String event = host + " " + ServiceEvent.values()[type].name().toLowerCase() + " " + entry;
                    // Events never recorded, with time 0, become "-"; since '-' sorts before
                    // digits, these come first after the sort, and dated lines follow in "MM-dd
                    // HH:mm:ss.SSS" order, which is chronological within one year.
                    events[i] = (0 < time ? DateUtil.formatDate(time, "MM-dd HH:mm:ss.SSS") + " " + event : "-") + "\n";
                }
                Arrays.sort(events);
                for (int i2 = 0; i2 < events.length; i2++) {
                    eventLog = eventLog + events[i2];
                }
            }
            int createCount = AgentPrefs.getCounterD010();
            int destroyCount = AgentPrefs.getCounterD011();
            int createOverlap = AgentPrefs.getCounterD012();
            int destroyOverlap = AgentPrefs.getCounterD013();
            int destroyUnexpected = AgentPrefs.getCounterD014();
            // Each percentage compares the first count with the second: create overlap with
            // creates, destroys with creates, and destroy overlap and destroy unexpected with
            // destroys.
            eventLog = eventLog + "\ncounts\n" + "create: " + createCount + "\n" + "create overlap: " + createOverlap + " (" + StringUtil.percentString(createOverlap, createCount, 1) + ")\n" + "destroy: " + destroyCount + " (" + StringUtil.percentString(destroyCount, createCount, 1) + ")\n" + "destroy overlap: " + destroyOverlap + " (" + StringUtil.percentString(destroyOverlap, destroyCount, 1) + ")\n" + "destroy unexpected: " + destroyUnexpected + " (" + StringUtil.percentString(destroyUnexpected, destroyCount, 1) + ")\n";
            int agentPageRuns = AgentPrefs.getCountIF100();
            // The agent page line appears only after more than 10 runs, while the carrot line
            // appears after a single run.
            if (10 < agentPageRuns) {
                eventLog = eventLog + "run agent page: " + agentPageRuns + " @ " + DateUtil.formatDate(AgentPrefs.getTimeIF101(), "yyyy-MM-dd kk:mm:ss") + "\n";
            }
            int carrotRuns = AgentPrefs.getCountIF200();
            if (0 < carrotRuns) {
                eventLog = eventLog + "run carrot: " + carrotRuns + " @ " + DateUtil.formatDate(AgentPrefs.getTimeIF201(), "yyyy-MM-dd kk:mm:ss") + "\n";
            }
            eventLog = eventLog + "\n" + "BUILD: " + AgentConfig.describeFlags() + "\n" + "ANS: " + AgentLog.describeState() + "\n" + "WIFI: " + AgentPrefs.getTextN100() + "\n" + "CELL: " + DeviceInfo.getNetworkStatusSummary() + "\n\n";
            try {
                // A separate try lets a failing Wi-Fi list read drop only the MIFI section and
                // keep the rest of the log.
                ArrayList<MyFiEntry> list = MyWifiDatabase.getInstance(AgentConfig.getAppContext()).copyList();
                if (list != null) {
                    eventLog = eventLog + "MIFI: on=" + AgentPrefs.isOptionM001() + " list=" + list.size() + "\n";
                    Iterator<MyFiEntry> it = list.iterator();
                    while (it.hasNext()) {
                        MyFiEntry next = it.next();
                        eventLog = eventLog + DateUtil.formatDate(next.registeredDate, "yyyy-MM-dd kk:mm:ss") + " " + "bssid=" + next.bssid + " " + "ssid=" + next.ssid + " " + "name=" + next.name + " " + "type=" + next.type + "\n";
                    }
                    eventLog = eventLog + "\n";
                }
            } catch (Throwable t) {
            }
            // Byte and rate values use base 1000; the cell and Wi-Fi bandwidths are printed with
            // "Mbps" labels.
            if (playStartTime != 0) {
                eventLog = eventLog + "PLAY: " + DateUtil.formatDate(playStartTime, "yyyy-MM-dd kk:mm:ss") + " " + playPackage + " " + serviceType + " " + sessionId + "\n" + "file=" + StringUtil.formatBytes(fileSize, 1000.0d, 2, true) + "bytes" + " " + contentDuration + "s" + " " + StringUtil.formatBytes(contentBitrate, 1000.0d, 1, true) + "bps" + " " + "net=" + networkType + "\n" + "cell=" + StringUtil.formatBytes(mobileDownloadBytes, 1000.0d, 2, true) + "bytes" + " " + mobileResponseTime + "ms" + " " + StringUtil.formatBytes(mobileBandwidth, 1000.0d, 1, false) + "Mbps" + " " + StringUtil.formatBytes(mobileRecentBandwidth, 1000.0d, 1, false) + "Mbps" + "\n" + "wifi=" + StringUtil.formatBytes(wifiDownloadBytes, 1000.0d, 2, true) + "bytes" + " " + wifiResponseTime + "ms" + " " + StringUtil.formatBytes(wifiBandwidth, 1000.0d, 1, false) + "Mbps" + " " + StringUtil.formatBytes(wifiRecentBandwidth, 1000.0d, 1, false) + "Mbps" + "\n\n";
            }
            UsageDataAccess instance = AgentDatabase.getInstance();
            if (instance != null) {
                String releaseType = instance.getReleaseType();
                if (releaseType != null) {
                    long globalPlayedTime = instance.getGlobalPlayedTime();
                    // The USED section needs both a release type and a non-zero global played
                    // time.
                    if (globalPlayedTime != 0) {
                        eventLog = eventLog + "USED: " + DateUtil.formatDate(globalPlayedTime, "yyyy-MM-dd kk:mm:ss") + " " + releaseType + "\n";
                        // Index 0 holds the latest values, 1..3 the monthly ones
                        long[] wifiBytes = new long[4];
                        long[] playedTimes = new long[4];
                        long[] cellBytes = new long[4];
                        long[] agentWifiBytes = new long[4];
                        playedTimes[0] = instance.getKeyAppPlayedTime(releaseType);
                        wifiBytes[0] = instance.getKeyAppWifiDataUsed(releaseType);
                        cellBytes[0] = instance.getKeyAppCellDataUsed(releaseType);
                        // Played time is multiplied by 1000 before formatDuration; rate is the
                        // Wi-Fi share of Wi-Fi plus cell, e.g. wifi 300 and cell 100 give 300 out
                        // of 400.
                        eventLog += "LAST: " + "time=" + DateUtil.formatDuration(playedTimes[0] * 1000) + " " + "cell=" + StringUtil.formatBytes(cellBytes[0], 1000.0d, 2, true) + " " + "wifi=" + StringUtil.formatBytes(wifiBytes[0], 1000.0d, 2, true) + " " + "rate=" + StringUtil.percentString(wifiBytes[0], wifiBytes[0] + cellBytes[0], 1) + "\n";
                        // Lines for indexes 1 to 3 appear only for months with positive played
                        // time.
                        for (int i3 = 1; i3 < 4; i3++) {
                            playedTimes[i3] = instance.getPlayedTime(releaseType, i3);
                            if (0 < playedTimes[i3]) {
                                cellBytes[i3] = instance.getCellUsage(releaseType, i3);
                                wifiBytes[i3] = instance.getWifiUsage(releaseType, i3);
                                agentWifiBytes[i3] = instance.getAgentWifiUsage(releaseType, i3);
                                eventLog = eventLog + "MON" + i3 + ": " + "time=" + DateUtil.formatDuration(playedTimes[i3] * 1000) + " " + "cell=" + StringUtil.formatBytes(cellBytes[i3], 1000.0d, 2, true) + " " + "wifi=" + StringUtil.formatBytes(wifiBytes[i3], 1000.0d, 2, true) + " " + "rate=" + StringUtil.percentString(wifiBytes[i3], wifiBytes[i3] + cellBytes[i3], 1) + " " + "wifa=" + StringUtil.formatBytes(agentWifiBytes[i3], 1000.0d, 2, true) + "\n";
                            }
                        }
                        eventLog = eventLog + "\n";
                    }
                }
                long totalUsage = instance.getTotalUsage();
                // The value printed as limit is totalUsage, as cell playedTimeTotal and as wifi
                // policyChangedTime; " exceeded" is added when the cell value is above the limit,
                // e.g. limit 1000 with cell 1500.
                if (0 < totalUsage) {
                    long policyChangedTime = instance.getPolicyChangedTime();
                    long playedTimeTotal = instance.getPlayedTimeTotal();
                    eventLog = eventLog + "DATA:" + (totalUsage < playedTimeTotal ? " exceeded" : "") + " " + "limit=" + StringUtil.formatBytes(totalUsage, 1000.0d, 2, true) + " " + "cell=" + StringUtil.formatBytes(playedTimeTotal, 1000.0d, 2, true) + " " + "wifi=" + StringUtil.formatBytes(policyChangedTime, 1000.0d, 2, true) + "\n" + "\n";
                }
            }
            return " event logs\n" + eventLog;
        } catch (Throwable t) {
            return "ServiceEventLog: " + Log.getStackTraceString(t);
        }
    }

    // playStartTime is set to the current time first, so the PLAY block shows up even if a later
    // read throws; such a Throwable is swallowed and leaves the remaining fields holding their
    // older values.
    public static void loadPlayStats(AgentContext ssc) {
        try {
            playStartTime = System.currentTimeMillis();
            playPackage = ssc.getString(DataKey.SESSION_PACKAGENAME);
            sessionId = ssc.getString(DataKey.SESSION_ID_STRING);
            // String concatenation turns a null serializable into the text "null".
            serviceType = "" + ssc.getSerializable(DataKey.SESSION_SERVICE_TYPE_SERIALIZABLE);
            fileSize = ssc.getLong(DataKey.FILE_SIZE_LONG, -1);
            contentDuration = ssc.getInt(DataKey.CONTENT_DURATION, -1);
            contentBitrate = ssc.getLong(DataKey.CONTENT_BITRATE, -1);
            networkType = ssc.getInt(DataKey.NETWORK_TYPE_INT, -1);
            mobileDownloadBytes = ssc.getLong(DataKey.MOBILE_TOTAL_DOWNLOAD_BYTES_LONG, -1);
            mobileResponseTime = ssc.getLong(DataKey.MOBILE_AVERAGE_RESPONSE_TIME_LONG, -1);
            mobileBandwidth = ssc.getDouble(DataKey.MOBILE_AVERAGE_BANDWIDTH_DOUBLE, -1.0d);
            mobileRecentBandwidth = ssc.getDouble(DataKey.MOBILE_RECENT_BANDWIDTH_DOUBLE, -1.0d);
            wifiDownloadBytes = ssc.getLong(DataKey.WIFI_TOTAL_DOWNLOAD_BYTES_LONG, -1);
            wifiResponseTime = ssc.getLong(DataKey.WIFI_AVERAGE_RESPONSE_TIME_LONG, -1);
            wifiBandwidth = ssc.getDouble(DataKey.WIFI_AVERAGE_BANDWIDTH_DOUBLE, -1.0d);
            wifiRecentBandwidth = ssc.getDouble(DataKey.WIFI_RECENT_BANDWIDTH_DOUBLE, -1.0d);
        } catch (Throwable t) {
        }
    }

    // Only the latest line per StopEvent type is kept, overwriting the previous one; className and
    // event are reused to log a formatting failure.
    public static void recordStop(String className, String event, StopEvent type) {
        try {
            // Line layout: time in "MM-dd kk:mm:ss.SSS", thread name in brackets, event text, then
            // the constant name.
            stopEvents[type.ordinal()] = DateUtil.formatDate(System.currentTimeMillis(), "MM-dd kk:mm:ss.SSS") + " [" + Thread.currentThread().getName() + "] " + event + " " + type;
        } catch (Throwable t) {
            ServiceLog.logError(className, event, t);
        }
    }

    // Null slots are replaced with "" in the shared array, then a clone is sorted, so stored slots
    // keep their per-type positions and empty ones are skipped. The "kk" hour runs from 1 to 24,
    // so a stop in the midnight hour sorts after 23:xx on the same date. The header "stop
    // events\n" is returned even when nothing is recorded.
    public static String dumpStopEvents() {
        String evts = "stop events\n";
        try {
            for (int i = 0; i < stopEvents.length; i++) {
                if (stopEvents[i] == null) {
                    stopEvents[i] = "";
                }
            }
            String[] sorted = stopEvents.clone();
            Arrays.sort(sorted);
            for (String evt : sorted) {
                if (evt != null && !evt.equals("")) {
                    evts = evts + evt + "\n";
                }
            }
        } catch (Throwable t) {
        }
        return evts;
    }
}
