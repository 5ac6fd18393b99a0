/*
 * Tracks one Wi-Fi access point across its connection and decides, from throughput and signal
 * samples and probe reports, whether the link is good enough. Connection events set `currentAp`,
 * `connectTime` and the counters; `onSample` and the report callbacks update running averages on
 * that AP and an `rssiLevel`/`lsLevel` floor, and signal the listener to attach, stop, pause or
 * reset. `refreshPolicy` and `updateLevel` pick a `StreamQuality` and a `LinkType` and publish the
 * threshold to the shared `NetworkConfig.activeThreshold`, which every rate comparison here reads.
 * Before `currentAp` is cleared, event, AP and daily-summary records are written to the agent
 * databases.
 */
package com.lanverio.mao.agent.autonetwork;

import android.content.Context;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;
import com.lanverio.mao.agent.wifi.ans.component.CarrotTrigger;
import com.lanverio.mao.agent.wifi.ans.component.CheckTrigger;
import com.lanverio.mao.agent.wifi.ans.component.StateSnapshot;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.DailyCleanRecord;
import com.lanverio.mao.agent.scan.db.EventRecord;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;
import com.lanverio.mao.agent.scan.db.ScanRecord;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.mao.agent.carrot.events.AnsDebugReport;
import com.lanverio.mao.agent.carrot.events.LogView;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.DeviceInfo;

import java.util.ArrayList;

import net.proxy.lib.settings.ProxyConfig;
import net.proxy.lib.settings.ProxyResolver;
import net.proxy.lib.settings.model.type.ProxyType;

public final class WifiDecider {
    /**
     * Traffic counters held statically, so all instances share them; `resetCounters` zeroes both
     * and each database write copies them.
     */
    public static long totalTraffic;
    public static long systemTraffic;
    private Context context;
    /**
     * Built from the identity hash, so log lines from separate instances can be told apart.
     */
    private final String tag = (new StringBuilder("XANSDecider@")).append(Integer.toHexString(hashCode())).toString();
    private AnsCallback listener;
    private WifiSessionReporter callback;
    private LogView logger;
    private AnsDebugReport debugLogger;
    private ApCandidate currentAp;
    /**
     * Current stream policy; its ordinal indexes `NetworkConfig.thresholds` in `refreshPolicy`.
     */
    private StreamQuality policy;
    private StateSnapshot lastReport;
    /**
     * Set to 1 by `onWifiConnected` and to 0 by `onIdle`; `stop` and `onScreenOff` record idle
     * time only while it is 0.
     */
    private int connState;
    /**
     * Time `onIdle` was called; 0 means no idle period is being timed.
     */
    private long startTime;
    /**
     * Signal floor compared against `currentAp.channel`; starting from -80, every update keeps it
     * between -85 and -80.
     */
    private int rssiLevel;
    /**
     * Floor compared against `currentAp.frequency`; starts at 50 and is never raised above 50.
     */
    private int lsLevel;
    /**
     * Latest sample speed; `isAboveThreshold` compares it against `activeThreshold / 1e6`.
     */
    private double sampleTp;
    private long sampleCount;
    /**
     * Sum of report speeds and the number of reports added into it; their ratio times 1000 is the
     * receive rate used in the records.
     */
    private double rcvTp;
    private double rcvTime;
    /**
     * Sum and count of samples that beat the threshold; `getAvgRate` adds them to
     * `rcvTp`/`rcvTime`.
     */
    private double sumTp;
    private int sampleNum;
    private boolean lowRssi;
    /**
     * True once `setAnsOn` is called; it makes a disconnect count as `disconnectedByAns` and sets
     * the `ans` flag in records.
     */
    private boolean ansOn;
    private WifiEvent lastEvent;
    private String statusText;
    private String logText;
    private String lastLogMsg;
    private boolean isBlocked;
    /**
     * Set on connect and cleared by the first AP database update, so the "impressed" flag is
     * counted once per connection.
     */
    private boolean justConnected;
    private long connectTime;
    /**
     * Idle seconds from `onIdle` until the next connect; it is written as the clean time of a
     * summary and then zeroed.
     */
    private long duration;
    private long disconnectTime;
    private int ansCount;
    private long lastUpdateTime;
    /**
     * Set by `start`; for 9 s afterwards `isRecentlyReset` holds, which blocks `listener.reset`
     * and records 0 in the period history.
     */
    private long resetTime;
    /**
     * Ten-slot histories, newest at index 0, filled by `pushHistory`.
     */
    private int rssiHistory[];
    private int periodHistory[];
    private int levelHistory[];
    private LinkType currentLevel;
    private LinkType lastLevel;
    /**
     * Set by `markLastTime`; for 5 s afterwards `onSample` skips the running-average update.
     */
    private long lastResetTime;

    public WifiDecider(Context ctx, WifiSessionReporter reporter, LogView logger, AnsDebugReport debug1, AnsCallback listener) {
        // Policy is read from prefs here, but `NetworkConfig.activeThreshold` is published only
        // when `refreshPolicy` runs.
        policy = StreamQuality.values()[AgentPrefs.getCodeX1102()];
        rssiLevel = -80;
        lsLevel = 50;
        sampleTp = 0.0D;
        sumTp = 0.0D;
        sampleNum = 0;
        lowRssi = false;
        doubleChecked = false;
        statusText = "";
        logText = "";
        isBlocked = false;
        justConnected = false;
        rssiHistory = new int[10];
        periodHistory = new int[10];
        levelHistory = new int[10];
        currentLevel = LinkType.UNKNOWN;
        lastLevel = LinkType.UNKNOWN;
        lastResetTime = 0L;
        context = ctx;
        this.listener = listener;
        this.callback = reporter;
        this.logger = logger;
        debugLogger = debug1;
    }

    /**
     * Clears the idle start and the ANS flag without writing any record.
     */
    public final void reset() {
        startTime = 0L;
        ansOn = false;
    }

    public final void stop() {
        // The records are written before `currentAp` is cleared, because both database writers do
        // nothing without a current AP.
        updateEventDb(WifiEvent.stop);
        updateApDb(false);
        // While idle, the seconds since `onIdle` are saved as clean time, e.g. an idle start
        // 90,000 ms ago gives 90, and the field is then zeroed so it is not counted twice.
        if (connState == 0 && startTime > 0L) {
            duration = (System.currentTimeMillis() - startTime) / 1000L;
            updateDailySummary(System.currentTimeMillis(), 0, 0, 0, 0, 0, 0, 0L, duration, 0, 0, systemTraffic, totalTraffic, 0);
            duration = 0L;
        }
        currentAp = null;
    }

    /**
     * Joins the ten values with commas and no trailing comma, e.g. "-60,-62,0,…,0"; the period and
     * level getters follow the same pattern.
     */
    public final String getRssiHistory() {
        String s = "";
        for (int i = 0; i < 10; i++)
            s = (new StringBuilder(String.valueOf(s))).append(rssiHistory[i]).append(i != 9 ? "," : "").toString();

        return s;
    }

    public final String getPeriodHistory() {
        String s = "";
        for (int i = 0; i < 10; i++)
            s = (new StringBuilder(String.valueOf(s))).append(periodHistory[i]).append(i != 9 ? "," : "").toString();

        return s;
    }

    public final String getLevelHistory() {
        String s = "";
        for (int i = 0; i < 10; i++)
            s = (new StringBuilder(String.valueOf(s))).append(levelHistory[i]).append(i != 9 ? "," : "").toString();

        return s;
    }

    /**
     * Shifts every slot one place toward index 9, dropping the oldest entry, and then writes the
     * new sample at index 0.
     */
    private void pushHistory(int rssi, int ls, int responseTime) {
        for (int i = 9; i > 0; i--) {
            rssiHistory[i] = rssiHistory[i - 1];
            levelHistory[i] = levelHistory[i - 1];
            periodHistory[i] = periodHistory[i - 1];
        }

        rssiHistory[0] = rssi;
        levelHistory[0] = ls;
        periodHistory[0] = responseTime;
    }

    public final void setAnsOn() {
        ansOn = true;
    }

    public final void refreshPolicy() {
        ApCandidate ap = currentAp;
        // The blocked flag is looked up only when the option is on and an AP is current; when the
        // option is off it is cleared.
        if (AgentPrefs.isOptionM001()) {
            if (ap != null)
                isBlocked = MyWifiDatabase.getInstance(context).containsBssid(ap.bssid);
        } else {
            isBlocked = false;
        }
        StreamQuality newPolicy = StreamQuality.values()[AgentPrefs.getCodeX1102()];
        // `LQ` is replaced by `PQ` whenever a static localhost proxy is set.
        if (newPolicy == StreamQuality.LQ && isLocalhostNetwork())
            newPolicy = StreamQuality.PQ;
        // The listener is refreshed only when the policy actually changes, not on every call.
        if (newPolicy != policy) {
            if (listener != null)
                listener.refresh();
            if (AgentConfig.isDebug())
                com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("policy chagned ")).append(newPolicy).append(" -> ").append(policy).toString());
            policy = newPolicy;
        }
        // The threshold is republished and the level recomputed on every call, even when the
        // policy is unchanged.
        NetworkConfig.activeThreshold = NetworkConfig.thresholds[policy.ordinal()];
        updateLevel();
    }

    public final void onBssidChanged(ApCandidate next, ApCandidate prev) {
        if (AgentConfig.isDebug())
            logText = (new StringBuilder(">B<")).append(logText).toString();
        // Records for the AP being left are written first, while `currentAp` still refers to it
        // and the counters still hold its values.
        updateEventDb(WifiEvent.bssidChanged);
        updateApDb(false);
        resetCounters();
        refreshPolicy();
        // The new AP replaces the old one only after the old AP's records are written and its
        // counters are reset.
        currentAp = next;
        startTime = 0L;
        connectTime = System.currentTimeMillis();
        if (startTime > 0L)
            duration = (connectTime - startTime) / 1000L;
        else
            duration = 0L;
        lowRssi = false;
        rssiLevel = -80;
        lsLevel = 50;
        if (AgentConfig.isDebug()) {
            logText = (new StringBuilder(">")).append(logText).toString();
            sendLog();
        }
        // The reporter gets both the new and the previous AP together with the same `connectTime`
        // stored here.
        callback.onBssidChanged(connectTime, next, prev);
    }

    public final void onWifiConnected(ApCandidate ap, CarrotTrigger c) {
        if (ap != null) {
            if (AgentConfig.isDebug())
                com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("Wifi onConnected: ")).append(ap.bssid).append(",").append(ap.ssid).toString());
            // Counters are reset before `currentAp` is set, and `refreshPolicy` runs afterwards so
            // that its block check and level use the new AP.
            resetCounters();
            currentAp = ap;
            connState = 1;
            refreshPolicy();
            ansOn = false;
            connectTime = System.currentTimeMillis();
            // Idle seconds since `onIdle`, e.g. an idle start at t=0 and a connect at t=120,000 ms
            // gives 120; this later becomes the clean time of a summary.
            if (startTime > 0L)
                duration = (connectTime - startTime) / 1000L;
            else
                duration = 0L;
            lowRssi = false;
            rssiLevel = -80;
            lsLevel = 50;
            justConnected = true;
            if (AgentConfig.isDebug()) {
                logText = (new StringBuilder(">")).append(logText).toString();
                sendLog();
            }
            // A reconnect reported with the `SCREEN_ON` trigger does not notify the reporter.
            if (c != CarrotTrigger.SCREEN_ON)
                callback.onConnected(connectTime, currentAp.enabled, ap);
        }
    }

    public final void onIdle() {
        // Marks the idle state and starts the idle timer read by `onWifiConnected`, `stop` and
        // `onScreenOff`.
        connState = 0;
        startTime = System.currentTimeMillis();
        callback.onCellularConnected(startTime);
    }

    private void sendLog() {
        if (logger != null && AgentConfig.isDebug()) {
            String log = (new StringBuilder(String.valueOf(statusText))).append(" ").append(logText).toString();
            logger.showStatus(CarrotEvent.RESERVE1, log, 0);
        }
    }

    public final void onDisconnected(ApCandidate last) {
        // `disconnectTime` is set before `updateEventDb` so that the disconnect event carries it.
        disconnectTime = System.currentTimeMillis();
        isBlocked = false;
        // The reporter is told before the records are written and before `currentAp` is cleared.
        callback.onDisconnected(ansOn, last);
        updateEventDb(WifiEvent.disconnected);
        updateApDb(true);
        // Out-of-range values are pushed as a marker in the histories where the connection ended.
        pushHistory(-199, -99, -1);
        if (AgentConfig.isDebug()) {
            logText = (new StringBuilder("<")).append(logText).toString();
        }
        currentAp = null;
    }

    public final void onScreenOff() {
        updateEventDb(WifiEvent.screenoff);
        updateApDb(false);
        // Same idle-time summary as `stop`: seconds since `onIdle`, saved only while idle.
        if (connState == 0 && startTime > 0L) {
            duration = (System.currentTimeMillis() - startTime) / 1000L;
            updateDailySummary(System.currentTimeMillis(), 0, 0, 0, 0, 0, 0, 0L, duration, 0, 0, systemTraffic, totalTraffic, 0);
            duration = 0L;
        }
        currentAp = null;
    }

    // Screen back on: the decision period restarts from now.
    public final void onScreenOn() {
        markLastTime();
    }

    private int getRcvRate() {
        // Average report speed times 1000, e.g. `rcvTp` 3.0 over 2 reports gives 1500; with no
        // reports it is 0.
        return rcvTime <= 0.0D ? 0 : (int) ((rcvTp * 1000D) / rcvTime);
    }

    private int getAvgRate() {
        // Adds in above-threshold samples, e.g. `rcvTp` 3.0 over 2 reports plus `sumTp` 1.0 over 2
        // samples gives 4000 / 4 = 1000; with an empty denominator it falls back to `getRcvRate`,
        // which gives 0.
        return (rcvTime + (double) sampleNum) <= 0.0D ? getRcvRate() : (int) (((rcvTp + sumTp) * 1000D) / (rcvTime + (double) sampleNum));
    }

    private void updateApDb(boolean disconnected) {
        if (AgentConfig.isDebug())
            com.lanverio.mao.agent.ans.log.AgentLog.logError("PROJX", tag, (new StringBuilder("XDB apDBUpdate(")).append(disconnected).append(")").toString());
        ApCandidate ap = currentAp;
        // No record is written without a current AP or a connect time, which is why callers write
        // before clearing `currentAp`.
        if (ap == null || connectTime <= 0L) {
            if (AgentConfig.isDebug())
                com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, "XDB cannot update!!");
        } else {
            lastUpdateTime = System.currentTimeMillis();
            // ANS is credited only when this update comes from a disconnect while ANS is on.
            int ans = disconnected && ansOn ? 1 : 0;
            // This local `duration` is the connected seconds and shadows the field, which still
            // holds idle seconds and is passed separately below.
            long duration = (lastUpdateTime - connectTime) / 1000L;
            int rcv = rcvTime <= 0.0D ? 0 : (int) ((rcvTp * 1000D) / rcvTime);
            // Connected seconds count as active only when the receive rate beats the threshold in
            // the same units, e.g. a threshold of 500000 gives 500, so a rate of 800 makes total
            // equal duration and a rate of 400 makes it 0.
            long total = rcv <= NetworkConfig.activeThreshold / 1000 ? 0L : duration;
            ScanRecord r1 = new ScanRecord(System.currentTimeMillis(), ap.bssid, ap.ssid, duration, total, disconnectTime, ans, ap.count, ap.frequency, systemTraffic, DeviceInfo.getCellKey());
            AgentDatabases.getBssidStore().saveEntry(r1);
            if (AgentConfig.isDebug())
                com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("XDB-adv used sys traffic = ")).append(systemTraffic).toString());
            String levelString = currentLevel.name();
            String bssid = ap.bssid;
            String ssid = ap.ssid;
            long startTime = connectTime;
            int median = ap.count;
            int daily = ansCount;
            // The double-check flag is copied into the daily record and cleared below, so each
            // flagged failure is recorded once.
            boolean cocoa = doubleChecked;
            int myScore = 0;
            int allScore = 0;
            int difScore = 0;
            boolean isFirstDisconnection = false;
            boolean blackbutAnnounced = false;
            if (AgentConfig.isDebug())
                com.lanverio.mao.agent.ans.log.AgentLog.logError("PROJX", tag, "dailyDBUpdate");
            if (startTime > 0L) {
                com.lanverio.mao.agent.scan.db.DailyApRecord record = new com.lanverio.mao.agent.scan.db.DailyApRecord(ssid, bssid, startTime, duration, total, ans, median, levelString, daily, cocoa);
                AgentDatabases.getDailyApDatabase().upsertRecord(record);
            }
            doubleChecked = false;
            ArrayList list = AgentDatabases.getDailyApDatabase().getRecords();
            int j = list.size();
            // Counts today's AP records into three groups: zombie records go to `difScore`,
            // records whose `avgKbps` is above the threshold go to `myScore`, and the rest go to
            // `allScore`.
            for (int i = 0; i < j; i++) {
                com.lanverio.mao.agent.scan.db.DailyApRecord record = (com.lanverio.mao.agent.scan.db.DailyApRecord) list.get(i);
                if (record.isZombie)
                    difScore++;
                else if (record.avgKbps > NetworkConfig.activeThreshold / 1000)
                    myScore++;
                else
                    allScore++;
            }

            com.lanverio.mao.agent.scan.db.DailyApRecord userAp = AgentDatabases.getDailyApDatabase().getRecord(ap.bssid);
            // `blackbutAnnounced` is set when this AP has no daily record or its record falls on
            // an earlier day than `lastUpdateTime`.
            if (userAp != null) {
                if (DateUtil.daysBetween(lastUpdateTime, userAp.date) > 0)
                    blackbutAnnounced = true;
                else
                    blackbutAnnounced = false;
                if (disconnected && ansOn) {
                    // A disconnect by ANS counts as the first of the day when the record is from
                    // today and shows exactly one disconnection, or when no record exists.
                    if (DateUtil.daysBetween(lastUpdateTime, userAp.date) == 0 && userAp.disconnectedNum == 1)
                        isFirstDisconnection = true;
                    else
                        isFirstDisconnection = false;
                } else {
                    isFirstDisconnection = false;
                }
            } else {
                blackbutAnnounced = true;
                if (disconnected && ansOn)
                    isFirstDisconnection = true;
                else
                    isFirstDisconnection = false;
            }
            boolean impressed = false;
            // The flag is set only on the first update after a connect to an enabled AP, because
            // `justConnected` is cleared here.
            if (currentAp != null && currentAp.enabled && justConnected) {
                impressed = true;
                justConnected = false;
            }
            // The connect time is used as the summary date, and the idle-seconds field is passed
            // as clean time and then zeroed.
            updateDailySummary(connectTime, ((blackbutAnnounced) ? 1 : 0), 1, (isFirstDisconnection ? 1 : 0), ans, myScore, allScore, duration,
                    this.duration, ansCount, difScore, systemTraffic, totalTraffic,
                    (impressed ? 1 : 0));
            this.duration = 0L;
        }
    }

    private void resetCounters() {
        connectTime = 0L;
        rcvTp = 0.0D;
        rcvTime = 0.0D;
        disconnectTime = 0L;
        ansCount = 0;
        // The shared static traffic totals are zeroed as well, so they restart for every
        // connection on every instance.
        systemTraffic = 0L;
        totalTraffic = 0L;
        sumTp = 0.0D;
        sampleNum = 0;
    }

    private void updateEventDb(WifiEvent event) {
        if (AgentConfig.isDebug())
            com.lanverio.mao.agent.ans.log.AgentLog.logError("PROJX", tag, (new StringBuilder("eventDBUpdate:")).append(event).toString());
        ApCandidate ap = currentAp;
        if (ap == null || connectTime <= 0L) {
        } else {
            long di = connectTime;
            String evel = currentLevel.name();
            int rtp = 0;
            if (rcvTime > 0.0D)
                rtp = (int) ((rcvTp * 1000D) / rcvTime);
            if (rtp < 0 && AgentConfig.isDebug())
                com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("XDB2 rcvTP=")).append(rcvTp).append(" rcvTime=").append(rcvTime).append(ap.toString()).toString());
            long dt = 0L;
            // Only a disconnect event carries `disconnectTime`; other events store 0, and a
            // disconnect while ANS is on is stored as `disconnectedByAns`.
            if (event == WifiEvent.disconnected) {
                dt = disconnectTime;
                if (ansOn)
                    event = WifiEvent.disconnectedByAns;
            }
            if (AgentConfig.isDebug()) {
                com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("Preference info = ")).append(AgentPrefs.getTextX201()).toString());
            }
            EventRecord r3 = new EventRecord(System.currentTimeMillis(), di, ap.bssid, ap.ssid, connectTime, rtp, -1, evel, event.name(), dt);

            AgentDatabases.getWeekStatStore().saveEvent(r3);
            // The event kept here is the one actually stored, so it can be the ANS variant.
            lastEvent = event;
        }
    }

    private void updateDailySummary(long date, int newAp, int connected, int firstDisconnected, int usingAnsOn, int goodSignal, int badSignal, long duration, long cleanTime, int stopByAnsOnCount, int stopByAbsoluteCount, long systemTraffic, long totalTraffic, int newConnectToAnsOn) {
        if (AgentConfig.isDebug())
            com.lanverio.mao.agent.ans.log.AgentLog.logError("PROJX", tag, "dailySummaryUpdate");
        // A zero date means there is no connection or idle period to attribute, so nothing is
        // saved.
        if (date > 0L) {
            DailyCleanRecord r5 = new DailyCleanRecord(date, newAp, connected, firstDisconnected, usingAnsOn, goodSignal, badSignal, duration, cleanTime, stopByAnsOnCount, stopByAbsoluteCount, systemTraffic, totalTraffic, newConnectToAnsOn);
            AgentDatabases.getConnectionStore().saveSummary(r5);
        }
    }

    public final void onSample(boolean blacklisted, ApCandidate newAp, double sampleSpeedInBps) {
        // Samples are ignored until a connect or BSSID change has set `currentAp`.
        if (currentAp != null) {
            updateLevel();
            sampleCount++;
            sampleTp = sampleSpeedInBps;
            // From this point every field read comes from the newly supplied AP object, not the
            // previous one.
            currentAp = newAp;
            if (isAboveThreshold()) {
                // Running-average updates are skipped for 5 s after `markLastTime`, and otherwise
                // happen only when the sample beats the stored average.
                boolean resetCocoa = System.currentTimeMillis() - lastResetTime < 5000L;
                if (!resetCocoa && sampleTp * 1000D > (double) currentAp.count) {
                    com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("wifionlog CHECKING SYSTEMTP before : ")).append(currentAp.count).append(" Now1sec:").append((int) (sampleTp * 1000D)).append(" out of ").append(currentAp.retries).toString());
                    currentAp.retries = currentAp.retries + 1;
                    if ((double) currentAp.priority < sampleTp * 1000D)
                        currentAp.priority = (int) (sampleTp * 1000D);
                    // Incremental mean after `retries` has already been bumped, e.g. `count` 600
                    // with `retries` now 3 and a sample of 900 gives (600×2 + 900) / 3 = 700.
                    currentAp.count = (int) (((double) (currentAp.count * (currentAp.retries - 1)) + sampleTp * 1000D) / currentAp.retries);
                    com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("wifionlog CHECKING SYSTEMTP after : ")).append(currentAp.count).append(" Now1sec:").append((int) (sampleTp * 1000D)).append(" out of ").append(currentAp.retries).toString());
                }
                boolean forceCocoa = false;
                // Sample speed as a whole multiple of the threshold, e.g. 0.8 × 1e6 / 500000 = 1;
                // the score only rises, moving two thirds of the way toward the ratio.
                int ratio = (int) ((sampleTp * 1000000D) / (double) NetworkConfig.activeThreshold);
                int temp = currentAp.score;
                if (ratio > currentAp.score) {
                    forceCocoa = true;
                    // For example, a score of 2 with a ratio of 8 gives (16 + 2) / 3 = 6; a score
                    // of 0 with a ratio of 1 rounds to 0 and is bumped to 1.
                    currentAp.score = (ratio * 2 + currentAp.score) / 3;
                    if (currentAp.score == temp)
                        currentAp.score = currentAp.score + 1;
                }
                if (currentAp.score > 20)
                    currentAp.score = 20;
                if (forceCocoa)
                    listener.setRange(currentAp.score, temp);
                // While throughput is good, the floor follows the weakest `channel` seen, but
                // never below -85.
                if (rssiLevel > currentAp.channel) {
                    rssiLevel = currentAp.channel;
                    if (rssiLevel < -85)
                        rssiLevel = -85;
                }
                if (lsLevel > currentAp.frequency)
                    lsLevel = currentAp.frequency;
                sumTp += sampleTp;
                sampleNum++;
            }
            // The listener is reset only after the 9 s warm-up that follows `start`, on an
            // above-threshold sample from an AP that is not blacklisted.
            if (!isRecentlyReset() && isAboveThreshold() && !blacklisted && listener != null)
                listener.reset();
            boolean escapedAboveThreshold = false;
            // A drop of more than one below the floor stops the listener, e.g. a floor of -80 and
            // a channel of -83 gives -80 > -82, so it stops; a reading of -99 or below is ignored.
            if (currentAp.channel > -99 && rssiLevel > currentAp.channel + 1) {
                lowRssi = true;
                rssiLevel = currentAp.channel;
                if (rssiLevel < -85)
                    rssiLevel = -85;
                if (listener != null) {
                    listener.stop();
                    escapedAboveThreshold = true;
                }
            } else if (currentAp.channel > rssiLevel + 9) {
                rssiLevel = rssiLevel + 1;
                if (rssiLevel > -80)
                    rssiLevel = -80;
                lowRssi = false;
            } else {
                lowRssi = false;
            }
            if (currentAp.frequency > 0 && lsLevel > currentAp.frequency + 2) {
                lsLevel = currentAp.frequency;
                // Pausing is skipped when this same sample has already stopped the listener.
                if (!escapedAboveThreshold && listener != null)
                    listener.pause();
            } else if (currentAp.frequency > lsLevel + 10) {
                lsLevel = lsLevel + 2;
                if (lsLevel > 50)
                    lsLevel = 50;
            }
            // The history records 0 instead of the sample rate during the warm-up after `start`.
            pushHistory(currentAp.channel, currentAp.frequency, isRecentlyReset() ? 0 : (int) (sampleTp * 1000D));

            if (AgentConfig.isDebug())
                if (currentAp.channel > rssiLevel) {
                    String s = (new StringBuilder("Good RSSI")).append(rssiLevel).append("<").append(currentAp.channel).append("{").append(getRcvRate()).append("/").append(getAvgRate()).append("/").append(currentAp.count).append("}").toString();
                    logMessage(s);
                } else {
                    String s1 = (new StringBuilder("Low RSSI")).append(rssiLevel).append("~").append(currentAp.channel).append("{").append(getRcvRate()).append("/").append(getAvgRate()).append("/").append(currentAp.count).append("}").toString();
                    logMessage(s1);
                }
        }
    }

    public final StreamQuality getPolicy() {
        return policy;
    }

    public final LinkType getCurrentLevel() {
        return currentLevel;
    }

    public final void start() {
        resetTime = System.currentTimeMillis();
        sampleCount = 0L;
    }

    public final long getCocoaTime() {
        // The threshold chosen by the current `LinkType`; it is logged and returned as is.
        long th = NetworkConfig.getThreshold(currentLevel);
        com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("wifionlog cocoacheck ")).append(th).append(" from ").append(currentLevel.toString()).toString());
        return th;
    }

    public final void onCocoaSuccess(StateSnapshot report) {
        // The larger of the current and average speed, times 1000, is used, so one strong reading
        // can lift the stored average.
        int speed = (int) ((report.speed <= report.averageSpeed ? report.averageSpeed : report.speed) * 1000D);
        if (currentAp != null) {
            // Same incremental mean as in `onSample`: `retries` is bumped first and then weights
            // the old average.
            currentAp.retries = currentAp.retries + 1;
            currentAp.count = (int) ((double) (currentAp.count * (currentAp.retries - 1)) + speed) / currentAp.retries;
            if (speed > currentAp.priority)
                currentAp.priority = speed;
        }
        if (AgentConfig.isDebug() && debugLogger != null)
            com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("checkcocoa reason 2:")).append(report.trigger.toString()).toString());
        lastReport = report;
        String dlog = "";
        if (logger != null && AgentConfig.isDebug()) {
            dlog = (new StringBuilder("[C] ")).append(report.trigger).append(" ").append(report.count).append(" ").append(report.state).append(" ").append(String.format("%.2f", new Object[]{Double.valueOf(report.averageSpeed)})).append(":").append(report.firstTime).append("ms").toString();
            logCocoa("Success", dlog);
        }
        if (AgentConfig.isDebug())
            com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, (new StringBuilder("checkcocoa reason:")).append(lastReport.trigger.toString()).append(dlog).toString());
        // Only reports whose `lastTime` is under 1 s old add to the receive-rate sums.
        if (System.currentTimeMillis() - report.lastTime < 1000L) {
            if (report.averageSpeed > 0.0D)
                rcvTp += report.averageSpeed;
            else
                rcvTp += 0.0D;
            rcvTime = rcvTime + 1.0D;
        }
        if (listener != null)
            listener.attach(lastReport);
        updateStatus(lastReport, ResultCode.Success);
        if (AgentConfig.isDebug() && currentAp != null)
            if (currentAp.channel > rssiLevel) {
                String s = (new StringBuilder("Good RSSI")).append(rssiLevel).append("<").append(currentAp.channel).append("{").append(getRcvRate()).append("/").append(getAvgRate()).append("/").append(currentAp.count).append("}").toString();
                logMessage(s);
            } else {
                String s1 = (new StringBuilder("Low RSSI")).append(rssiLevel).append("~").append(currentAp.channel).append("{").append(getRcvRate()).append("/").append(getAvgRate()).append("/").append(currentAp.count).append("}").toString();
                logMessage(s1);
            }
    }

    public final void onCocoaFail(StateSnapshot report) {
        lastReport = report;
        // Only a failure from a double-check is final; any other trigger yields `TryAgain`, and
        // the first flag passed to the listener differs between the two outcomes.
        if (lastReport.trigger == CheckTrigger.DOUBLE_CHECK) {
            if (listener != null)
                listener.attachWithOptions(lastReport, false, true);
            updateStatus(lastReport, ResultCode.Fail);
        } else {
            if (listener != null)
                listener.attachWithOptions(lastReport, true, true);
            updateStatus(lastReport, ResultCode.TryAgain);
        }
    }

    private static ResultCode decideRetry(StateSnapshot report) {
        // Turns a failure into a retry unless the report came from a double-check.
        return report.trigger != CheckTrigger.DOUBLE_CHECK ? ResultCode.TryAgain : ResultCode.Fail;
    }

    public final void onReport(StateSnapshot report) {
        lastReport = report;
        if (AgentConfig.isDebug())
            com.lanverio.mao.agent.ans.log.AgentLog.logDebug("PROJX", tag, "wifionlog ======================On report==================");
        ResultCode result;
        // A sample above the threshold decides `Success` immediately, without looking at the
        // report.
        if (isAboveThreshold()) {
            result = ResultCode.Success;
        } else {
            boolean weakRssi = lowRssi;
            NetworkConfig.isSupported();
            // Any state other than `CONNECTING`, `CONNECTED` or `REQUESTING` starts as `Success`;
            // in those states the report count is checked against a level limit.
            if (lastReport.state != com.lanverio.mao.agent.wifi.ans.component.DownloadState.CONNECTING && lastReport.state != com.lanverio.mao.agent.wifi.ans.component.DownloadState.CONNECTED && lastReport.state != com.lanverio.mao.agent.wifi.ans.component.DownloadState.REQUESTING) {
                result = ResultCode.Success;
            } else {
                int periodLimit = NetworkConfig.getLevelCount(currentLevel);
                // a very weak signal without a local proxy falls back to the L5 limit
                int limit = weakRssi && !isLocalhostNetwork() && currentAp != null && currentAp.channel + 2 < -85 ? NetworkConfig.getLevelCount(LinkType.L5) : periodLimit;
                if (lastReport.count >= limit)
                    result = ResultCode.Fail;
                else
                    result = ResultCode.Wait;
            }
            // A failure from a double-check sets the flag that the next AP update records in the
            // daily database.
            if (result == ResultCode.Fail) {
                if (lastReport.trigger == CheckTrigger.DOUBLE_CHECK)
                    doubleChecked = true;
                result = decideRetry(lastReport);
            } else if (NetworkConfig.isPrimaryLevel(currentLevel)) {
                if (lastReport.state.ordinal() <= com.lanverio.mao.agent.wifi.ans.component.DownloadState.REQUESTING.ordinal()) {
                    result = ResultCode.Wait;
                } else if (lastReport.state == com.lanverio.mao.agent.wifi.ans.component.DownloadState.DOWNLOADING) {
                    if (lastReport.count <= 0) {
                        result = ResultCode.Wait;
                    } else {
                        int maxLimit = NetworkConfig.getWeight(currentLevel, policy);
                        int maxScore = NetworkConfig.getScore(currentLevel);
                        int minSampleNum = NetworkConfig.getSampleCount(policy);
                        // The elapsed time expected for this many reports at the threshold, e.g. 4
                        // reports at 500000 gives 250000.
                        long expectedTime = lastReport.count * NetworkConfig.activeThreshold / 8;
                        DownloadState mode;
                        // Slow means more reports than the policy's minimum sample count arriving
                        // faster than expected; fast means slower than expected with speed × 1e6
                        // above the threshold; anything else is medium.
                        if (lastReport.count > minSampleNum && lastReport.elapsedTime < expectedTime)
                            mode = DownloadState.DownloadingSlow;
                        else if (lastReport.elapsedTime > expectedTime && lastReport.speed * 1000D * 1000D > (double) NetworkConfig.activeThreshold)
                            mode = DownloadState.DownloadingFast;
                        else
                            mode = DownloadState.DownloadingMedium;
                        switch (mode) {
                            case DownloadingSlow:
                                if (lastReport.count >= maxLimit) {
                                    result = ResultCode.Fail;
                                    if (AgentConfig.isDebug())
                                        com.lanverio.mao.agent.ans.log.AgentLog.logVerbose("PROJX", tag, (new StringBuilder("XCocoa DownloadingSlow decision(Fail)")).append(lastReport.count).append(" >= ").append(maxLimit).toString());
                                } else {
                                    result = ResultCode.Wait;
                                    if (AgentConfig.isDebug())
                                        com.lanverio.mao.agent.ans.log.AgentLog.logVerbose("PROJX", tag, (new StringBuilder("XCocoa DownloadingSlow decision(Wait)")).append(lastReport.count).append(" < ").append(maxLimit).toString());
                                }
                                break;

                            case DownloadingFast:
                                if (lastReport.count >= maxScore) {
                                    result = ResultCode.Success;
                                    if (AgentConfig.isDebug())
                                        com.lanverio.mao.agent.ans.log.AgentLog.logVerbose("PROJX", tag, (new StringBuilder("XCocoa decision: DownloadingFast(Success) ")).append(lastReport.count).append(" >= ").append(maxScore).toString());
                                } else {
                                    result = ResultCode.Wait;
                                    if (AgentConfig.isDebug())
                                        com.lanverio.mao.agent.ans.log.AgentLog.logVerbose("PROJX", tag, (new StringBuilder("XCocoa decision: DownloadingFast(Fail) ")).append(lastReport.count).append(" < ").append(maxScore).toString());
                                }
                                break;

                            case DownloadingMedium:
                                // A medium download fails after 3 reports when connected and after
                                // 10 otherwise.
                                minSampleNum = lastReport.connected ? 3 : 10;
                                if (lastReport.count >= minSampleNum) {
                                    result = ResultCode.Fail;
                                    if (AgentConfig.isDebug())
                                        com.lanverio.mao.agent.ans.log.AgentLog.logVerbose("PROJX", tag, (new StringBuilder("XCocoa decision: DownloadingMedium(Fail) ")).append(lastReport.count).append(" >= 10").toString());
                                } else {
                                    result = ResultCode.Wait;
                                    if (AgentConfig.isDebug())
                                        com.lanverio.mao.agent.ans.log.AgentLog.logVerbose("PROJX", tag, (new StringBuilder("XCocoa decision: DownloadingMedium(Wait) ")).append(lastReport.count).append(" < 10").toString());
                                }
                                break;

                            default:
                                result = ResultCode.Wait;
                                break;
                        }
                    }
                } else {
                    result = ResultCode.Wait;
                }
                // Any failure from the primary-level branch is again turned into a retry unless it
                // came from a double-check.
                switch (result) {
                    case Fail:
                        result = decideRetry(lastReport);
                        break;

                    default:
                        break;
                }
            }
        }
        if (AgentConfig.isDebug())
            if (debugLogger != null && logger != null) {
                String dlog = (new StringBuilder("[P] ")).append(report.trigger).append(" ").append(report.count).append(" ").append(report.state).append(" ").append(String.format("%.2f", new Object[]{Double.valueOf(report.speed)})).toString();
                if (report.state.ordinal() >= com.lanverio.mao.agent.wifi.ans.component.DownloadState.DOWNLOADING.ordinal())
                    dlog = (new StringBuilder(String.valueOf(dlog))).append(":").append(report.firstTime).append("ms").toString();
                dlog = (new StringBuilder(String.valueOf(dlog))).append("=>Decision:").append(result.name()).toString();
                logCocoa(result.name(), dlog);
                int maxlimit = NetworkConfig.getWeight(currentLevel, policy);
                int maxScore = NetworkConfig.getScore(currentLevel);
                String log = "";
                // This debug label uses its own constant and sample offset, separate from the mode
                // chosen above.
                if (report.state.ordinal() < com.lanverio.mao.agent.wifi.ans.component.DownloadState.DOWNLOADING.ordinal())
                    log = (new StringBuilder(String.valueOf(log))).append("[").append(report.state.name()).append("] ").toString();
                else if (report.elapsedTime > report.count * 300000 / 8)
                    log = (new StringBuilder(String.valueOf(log))).append("[DownloadingFast] ").toString();
                else if (report.elapsedTime < (report.count - NetworkConfig.getSampleCount(policy)) * 300000 / 8)
                    log = (new StringBuilder(String.valueOf(log))).append("[DownloadingSlow] ").toString();
                else
                    log = (new StringBuilder(String.valueOf(log))).append("[DownloadingMedium] ").toString();
                log = (new StringBuilder(String.valueOf(log))).append("periodCnt ").append(report.count).append("/").append("slow ").append(maxlimit).append("/").append("fast ").append(maxScore).append("/").append("max ").append(10).toString();
                if (logger != null)
                    logger.showStatus(CarrotEvent.NETWORK_LEVEL, log, 0);
            }
        // Every report adds to the receive-rate sums, whatever the decision.
        rcvTp += report.speed;
        rcvTime++;
        switch (result) {
            default:
                statusText = "ERROR!!!";
                break;

            case Fail:
                if (listener != null)
                    listener.attachWithOptions(lastReport, false, false);
                break;

            case Wait:
                break;

            case Success:
                // A success folds the report speed into the AP's running average and raises the
                // peak if the new average exceeds it.
                if (currentAp != null) {
                    currentAp.retries = currentAp.retries + 1;
                    currentAp.count = (int) (((double) (currentAp.count * (currentAp.retries - 1)) + report.speed * 1000D) / currentAp.retries);
                    if (currentAp.count > currentAp.priority)
                        currentAp.priority = currentAp.count;
                }
                if (listener != null)
                    listener.attach(lastReport);
                break;

            case TryAgain:
                // A retry is forwarded with the first flag set, while a final failure is forwarded
                // with both flags cleared.
                if (listener != null)
                    listener.attachWithOptions(lastReport, true, false);
                break;
        }
        updateStatus(lastReport, result);
    }

    private void updateLevel() {
        ApCandidate ap = currentAp;
        if (ap == null) {
        } else {
            ProxyConfig proxy = ProxyResolver.getProxy(context);
            boolean isCP = NetworkConfig.isCarrierAp(ap.ssid, ap.bssid);
            boolean isGood = false;
            // The history check is skipped for carrier or blocked APs, so neither of them can be
            // rated good.
            if (!isCP && !isBlocked)
                isGood = isGoodAp(ap.bssid);
            boolean penalty = false;
            if (proxy != null && proxy.getType() == ProxyType.STATIC) {
                String host = proxy.getHost();
                if ("localhost".equalsIgnoreCase(host))
                    penalty = true;
            }
            // Blocked takes precedence over good, and good over carrier; all other APs start at
            // `L5`.
            if (isBlocked)
                currentLevel = LinkType.L10;
            else if (isGood)
                currentLevel = LinkType.L9;
            else if (isCP)
                currentLevel = LinkType.L1;
            else
                currentLevel = LinkType.L5;
            // An ordinal below 2 becomes `L5`; otherwise a static localhost proxy moves the level
            // one ordinal down and a hidden AP moves it two ordinals up.
            if (currentLevel.ordinal() < 2)
                currentLevel = LinkType.L5;
            else {
                if (penalty)
                    currentLevel = LinkType.values()[currentLevel.ordinal() - 1];
                if (ap.hidden)
                    currentLevel = LinkType.values()[currentLevel.ordinal() + 2];
            }
            // The reporter receives the level on every call, but the listener is resumed only when
            // the level changes.
            callback.setNetworkLevel(currentLevel);
            if (lastLevel != currentLevel) {
                if (listener != null)
                    listener.resume();
                lastLevel = currentLevel;
            }
        }
    }

    // an AP with a long recorded history and few drops per duration counts as good
    private static boolean isGoodAp(String bssid) {
        // For example, a record with `scanMin` 12000 and `signalLevel` 10 gives 1200 > 600, so the
        // AP is good; a `signalLevel` of 0 also qualifies.
        if (bssid != null && !bssid.contains("00:00:00:00:00")) {
            ScanRecord result = AgentDatabases.getBssidStore().getEntryByBssid(bssid);
            if (result != null && result.channel > 2500 && result.scanMin > 9000L) {
                return result.signalLevel == 0L || result.scanMin / result.signalLevel > 600L;
            }
        }
        return false;
    }

    private boolean isLocalhostNetwork() {
        ProxyConfig proxy = ProxyResolver.getProxy(context);
        return proxy != null && (proxy.getType() == ProxyType.STATIC && "localhost".equalsIgnoreCase(proxy.getHost()));
    }

    private boolean isAboveThreshold() {
        // For example, a threshold of 500000 makes the cutoff 0.5, so a sample of 0.8 is above it.
        return sampleTp > (double) NetworkConfig.activeThreshold / 1000000D;
    }

    private boolean isRecentlyReset() {
        return System.currentTimeMillis() - resetTime < 9000L;
    }

    private void updateStatus(StateSnapshot report, ResultCode result) {
        if (logger != null && AgentConfig.isDebug()) {
            switch (result) {
                case Success:
                    statusText = "";
                    // Success and failure prepend a tag to the running log, with "(R)" for an
                    // `RSSI_LOW` trigger and "(L)" for an `LS_LOW` trigger.
                    logText = (new StringBuilder(" Good")).append(report.trigger != CheckTrigger.RSSI_LOW ? report.trigger != CheckTrigger.LS_LOW ? "" : "(L)" : "(R)").append(" ").append(logText).toString();
                    break;

                case Fail:
                    statusText = "";
                    logText = (new StringBuilder(" Bad")).append(report.trigger != CheckTrigger.RSSI_LOW ? report.trigger != CheckTrigger.LS_LOW ? "" : "(L)" : "(R)").append(" ").append(logText).toString();
                    break;

                case Wait:
                    statusText = (new StringBuilder(String.valueOf(lastReport.count))).append(" ").append(lastReport.state).toString();
                    break;

                case TryAgain:
                    statusText = (new StringBuilder("Try Again ")).append(report.state).toString();
                    break;

                default:
                    statusText = "ERROR!!!";
                    break;
            }
            // A log longer than 200 characters is cut to its first 199 characters, keeping the
            // newest entries at the front.
            if (logText.length() > 200)
                logText = logText.substring(0, 199);
            String log = (new StringBuilder(String.valueOf(statusText))).append(" ").append(logText).toString();
            logger.showStatus(CarrotEvent.RESERVE1, log, 0);
        }
    }

    private void logMessage(String message) {
        // An empty message repeats the last message shown; each line is prefixed with
        // `sampleCount`.
        boolean same = message.equals("");
        if (logger != null) {
            String text = (new StringBuilder(String.valueOf(sampleCount))).append(" ").append(same ? lastLogMsg : message).toString();
            logger.showStatus(CarrotEvent.RESERVE2, text, 0);
            lastLogMsg = same ? lastLogMsg : message;
        }
    }

    private void logCocoa(String result, String message) {
        if (logger != null) {
            boolean success = result.equals(ResultCode.Success.name());
            // Successes and other results are drawn in two different colours; "kk" gives hours
            // 1–24.
            int color = success ? -256 : -1;
            message = (new StringBuilder(String.valueOf(DateUtil.formatDate(System.currentTimeMillis(), "kk:mm:ss")))).append(" ").append(message).toString();
            logger.showStatus(CarrotEvent.COCOA_RUNINFO, message, color);
        }
    }

    public final void setDailyCount(int count) {
        ansCount = count;
    }

    public final boolean isAllowedAp(String bssid) {
        // Returns true for any non-null BSSID while the current AP is blocked, whether or not that
        // BSSID has a good history.
        return bssid != null && (isGoodAp(bssid) || isBlocked);
    }

    public final int getRssiThreshold() {
        return rssiLevel;
    }

    public final void markLastTime() {
        // Starts the 5 s window in which `onSample` does not update the running average.
        lastResetTime = System.currentTimeMillis();
    }

    /**
     * Set when a double-check report fails in `onReport`, and copied and cleared by the next AP
     * database update.
     */
    private boolean doubleChecked;
}
