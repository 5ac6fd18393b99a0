/*
 * Gathers network, screen and traffic state between connectivity events. It turns each recorded
 * event, except the start event, into an XANSReport that is queued with AnalyticsReporter. The
 * public handlers set a few flags and call recordEvent. recordEvent maps the event to exit and
 * reason codes, fills the shared report from the accumulated fields, queues a report built from
 * it, and then calls resetSession to clear the per-session accumulators. on10SecTimer adds traffic
 * increments and keeps a rolling queue of cumulative totals, from which usageStart and usageEnd
 * are derived. start must run first, because it sets the string fields that recordEvent and
 * onConnected call equals on, and it mints the first session id.
 */
package com.lanverio.mao.agent.autonetwork;

import android.content.Context;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;
import com.lanverio.mao.agent.wifi.ans.component.CarrotAgent;
import com.lanverio.mao.agent.wifi.ans.component.CheckTrigger;
import com.lanverio.mao.agent.wifi.ans.component.StateSnapshot;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.DailyApRecord;
import com.lanverio.mao.agent.scan.db.DailyCleanRecord;
import com.lanverio.mao.agent.carrot.events.AnsDebugReport;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.device.TrafficMonitor;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.network.NetMonitor;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.report.XANSReport;
import com.lanverio.mao.report.XDailySummaryReport;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session 중에 발생한 이벤트들을 누적해 있다가 연결 또는 해제시 종합해서
 * APAT 서버로 전송하는 클래스
 */
public final class WifiSessionReporter {

    /**
     * Supplies the connected network, WifiInfo, Wi-Fi enabled state and carrot info. It is
     * dereferenced without a null check in start, on10SecTimer, onConnected and recordEvent.
     */
    private CarrotAgent networkMonitor;
    /**
     * The identity hash in the tag keeps log lines from separate instances apart.
     */
    private final String logTag = "XReport@" + Integer.toHexString(hashCode());
    /**
     * enteringRssi is taken in recordEvent whenever the state is on and netType is WIFI.
     * exitingRssi is refreshed by the timer, and only a connected event sets it back to zero.
     */
    private int enteringRssi;
    private int exitingRssi;
    /**
     * Once onCellularConnected sets this to "mobile", recordEvent leaves it unchanged until a
     * connected event (exit code 70) copies netType into it.
     */
    private String sessionType;
    private String sessionId;
    private long sessionTime;
    /**
     * Holds a code from parseNetworkLevel. resetSession sets it to -1 whenever connectionState is
     * off.
     */
    private int cutWifiLevel;
    private int linkSpeed;
    private int apFreq;
    private String ssid;
    private String bssid;
    private String wifiIp;
    /**
     * A single mutable report that is filled for every event and cleared by resetSession after
     * each one.
     */
    private XANSReport report;
    private PauseState reportListener;
    private long usageStart;
    private long usageEnd;
    private long cellTrafficStart;
    private long cellTrafficEnd;
    private String netType;
    /**
     * Holds cumulative wifi+cell totals, one every tenth timer tick. resetSession always seeds it
     * with 0, so the timer's getFirst and getLast calls always find an element.
     */
    private LinkedList trafficQueue;
    private int tickCount;
    /**
     * Holds the previous event's exit code and end time, which become the next report's startCode
     * and startTime.
     */
    private int lastExitCode;
    private long lastEndTime;
    /**
     * The running sum and sample count of positive throughput samples, from which avgThroughput is
     * derived.
     */
    private double sumThroughput;
    private double avgThroughput;
    private double startThroughput;
    private double maxThroughput;
    private double estThroughput;
    private int throughputSampleCount;
    /**
     * The sum of the timer increments received while connected. resetSession zeroes both after
     * every event.
     */
    private long wifiTraffic;
    private long cellTraffic;
    /**
     * Added to the X204 and X205 counters on every recorded event, then zeroed by resetSession, so
     * each recommendation or ignore is counted only once.
     */
    private int recommendedCount;
    private int ignoredCount;
    private long dailyStartTime;
    private XDailySummaryReport dailySummary;
    /**
     * Set when a day boundary has passed since the stored X200 time. The summary is then built and
     * sent on the next recorded event.
     */
    private boolean dailyReportPending;
    /**
     * Set to the empty string in start and used as the second field of the X201 record.
     */
    private String networkKey;
    /**
     * The SSID most recently passed to onRecommended. onConnected compares it with the newly
     * connected SSID to count X206.
     */
    private String lastSsid;
    private boolean screenOn;
    /**
     * When true, the next updateSessionId call made with this flag mints a new session id.
     */
    private boolean sessionPending;
    /**
     * The fullConfig value from the last onConnected call. It chooses reason code 140 (true) or
     * 150 (false).
     */
    private boolean wifiConnectedFlag;
    private boolean wifiOnByUser;
    private boolean wifiOffByUser;
    /**
     * The manual flag from onDisconnected. It chooses reason code 120 (true) or 130 (false).
     */
    private boolean disconnectedFlag;
    private int cutWifiCount;
    private AnsDebugReport debugLogger;
    /**
     * Null until the first connected, stop or disconnected event. Then it is on after connected
     * and off after stop or disconnected.
     */
    private ScanState connectionState;
    private TrafficMonitor trafficMeter;

    public WifiSessionReporter() {
        report = new XANSReport();
        dailySummary = new XDailySummaryReport();
        // A value of -1 marks link speed and frequency as unknown until a connect event or a scan
        // supplies them.
        linkSpeed = -1;
        apFreq = -1;
        dailyReportPending = false;
        trafficQueue = new LinkedList();
    }

    public WifiSessionReporter(Context ctx, CarrotAgent agent, TrafficMonitor meter) {
        this();
        networkMonitor = agent;
        trafficMeter = meter;
        // The debug report helper exists only in debug builds. recordEvent checks it for null
        // before its extra logging.
        if (AgentConfig.isDebug()) {
            debugLogger = new AnsDebugReport(ctx);
        }
    }

    /**
     * XReport가 시작되었을 때의 상태를 설정한다.
     */
    public final void start() {
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", logTag, "start");
        }
        // Setting this to true makes the updateSessionId call below mint a session id from the
        // current millisecond time.
        sessionPending = true;
        lastExitCode = -1;
        lastEndTime = -1L;
        tickCount = 0;
        avgThroughput = 0.0D;
        maxThroughput = 0.0D;
        estThroughput = 0.0D;
        startThroughput = 0.0D;
        enteringRssi = 0;
        exitingRssi = 0;
        wifiOnByUser = false;
        wifiOffByUser = false;
        recommendedCount = 0;
        ignoredCount = 0;
        // All the string fields share one empty string, so the equals calls in recordEvent and
        // onConnected have a non-null receiver.
        networkKey = "";
        ssid = networkKey;
        bssid = networkKey;
        netType = networkKey;
        sessionType = networkKey;
        lastSsid = networkKey;
        // Clears the report, the traffic queue and the counters before the start event is
        // recorded. The connection fields are cleared only if connectionState is already off.
        resetSession((NetworkEvent) null);
        updateSessionId(sessionPending, System.currentTimeMillis());
        // The start event (exit code 10) takes the branch in recordEvent that only resets the
        // session, so no report is queued for it.
        recordEvent(NetworkEvent.start, false, null);
        // Cleared so that the first onConnected after start keeps the session id minted here.
        sessionPending = false;

        // The X201 record has the form time/networkKey/ssid/bssid. "NoConnection" is the marker
        // that onConnected checks before it writes a new record.
        if (networkMonitor.getConnectedNetwork() != null) {
            String connectedSsid = networkMonitor.getConnectedNetwork().ssid;
            String connectedBssid = networkMonitor.getConnectedNetwork().bssid;
            String val = String.valueOf(System.currentTimeMillis()) + "/" + networkKey + "/" +
                    connectedSsid + "/" + connectedBssid;
            AgentPrefs.setTextX201(val);
        } else {
            AgentPrefs.setTextX201("NoConnection");
        }
    }

    /**
     * stop event를 기록하고 결과를 보고한다
     *
     * @param scanResult stop시점에 전달되는 네트워크 정보
     */
    public final void stop(ApCandidate scanResult) {
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", logTag, "stop");
        }
        // Stop is a dispatching event, and it sets connectionState to off, so the reset afterwards
        // also clears the SSID, BSSID, IP and RSSI.
        recordEvent(NetworkEvent.stop, true, scanResult);
        // Marks that there is no connection, so the next onConnected writes a fresh X201 record.
        AgentPrefs.setTextX201("NoConnection");
    }

    /**
     * 10초 간격으로 호출. 트래픽 총양을 수집한다
     *
     * @param wifiRx   wifi 트래픽 증분
     * @param mobileRx cellular 트래픽 증분
     */
    public final void on10SecTimer(long wifiRx, long mobileRx) {
        // Nothing accumulates, and tickCount does not advance, while isConnected2 is false.
        if (networkMonitor.isConnected2()) {

            wifiTraffic += wifiRx;
            cellTraffic += mobileRx;

            // 99 is the value kept when no WifiInfo is available.
            int rssi = 99;
            if (networkMonitor != null) {
                if (networkMonitor.getWifiInfo() != null)
                    rssi = networkMonitor.getWifiInfo().getRssi();
            }
            // A reading of -100 or lower leaves the previous exitingRssi in place.
            if (rssi > -100) {
                exitingRssi = rssi;
            }

            tickCount++;
            // Every tenth tick, the cumulative wifi+cell total is appended to the queue.
            if (tickCount % 10 == 0) {
                ScanState state = connectionState;
                long wifi = wifiTraffic;
                long cell = cellTraffic;
                int queueSize = trafficQueue.size();

                //큐의 마지막 값이 현재 누적량보다 큰 경우 디버깅용으로 보고
                if (!(trafficQueue.isEmpty()) && ((Long) trafficQueue.getLast() > (wifi + cell))) {
                    DebugReporter.report("XReport on10Timer trafficQueue is downsized (last / current) : " + (Long) trafficQueue.getLast() + (wifi + cell));
                }

                // The queue never exceeds 31 entries. When it is full, the oldest total is dropped
                // before the new one is added, so the window spans 30 ten-tick intervals.
                if (queueSize < 31) {
                    trafficQueue.addLast(wifi + cell);
                } else {
                    trafficQueue.remove(0);
                    trafficQueue.addLast(wifi + cell);
                }

                if (AgentConfig.isDebug()) {
                    AgentLog.logVerbose("PROJX", logTag, "10Timer:(" + state + "/" + tickCount + ")" + usageStart + " " + usageEnd + " " + trafficQueue.toString());
                }
            }

            // Up to tick 300, the first entry is still the seeded 0, so usageStart is the total
            // since the session reset. For example, a queue of [0, 400, 900] gives 900. After tick
            // 300, only usageEnd moves, and it holds the growth across the rolling 31-entry
            // window.
            if (tickCount <= 300) {    //초기 300회 구간내에서는 증분량 산출
                usageStart = ((Long) trafficQueue.getLast()).longValue() - ((Long) trafficQueue.getFirst()).longValue();
                usageEnd = usageStart;
            } else {    //롤링구간
                usageEnd = ((Long) trafficQueue.getLast()).longValue() - ((Long) trafficQueue.getFirst()).longValue();
            }
        }
    }

    /**
     * 화면이 꺼질때 호출
     *
     * @param scanResult Scanner가 전달하는 네트워크 정보
     */
    public final void onScreenOff(ApCandidate scanResult) {
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "onScreenOff");
        }
        // Screen off is a dispatching event and marks the screen as off in the report.
        recordEvent(NetworkEvent.screenOff, true, scanResult);
    }

    /**
     * 화면이 켜질때 호출
     *
     * @param scanResult Scanner가 전달하는 네트워크 정보
     */
    public final void onScreenOn(ApCandidate scanResult) {
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "onScreenOn");
        }
        // Screen on is recorded with the screen flag set, but it does not trigger a log dispatch.
        recordEvent(NetworkEvent.screenOn, false, scanResult);
    }

    public final void onUserPresent(ApCandidate scanResult) {
        // Exit code 55 also marks the screen as on, without dispatching.
        recordEvent(NetworkEvent.userPresent, false, scanResult);
    }

    /**
     * WIFI가 막 연결된 시점에 호출
     *
     * @param now        이벤트 시각 (ms)
     * @param fullConfig 정상접속 여부
     * @param scanResult Scanner가 전달하는 네트워크 정보
     */
    public final void onConnected(long now, boolean fullConfig, ApCandidate scanResult) {
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "onConnected");
        }
        // getWifiInfo must return non-null here. The IP address is converted from its int form to
        // dotted notation below.
        ssid = networkMonitor.getWifiInfo().getSSID();
        bssid = networkMonitor.getWifiInfo().getBSSID();
        // When no scan result is available, link speed and frequency fall back to -1 (unknown).
        linkSpeed = scanResult == null ? -1 : scanResult.linkSpeed;
        apFreq = scanResult == null ? -1 : scanResult.frequency;
        wifiIp = StringUtil.toDottedAddress(StringUtil.intToBytes(networkMonitor.getWifiInfo().getIpAddress()));
        String sessionKey = networkKey;
        String prevKey = AgentPrefs.getTextX201();
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "XDB2 prev=" + prevKey);
        }
        // A record that already exists, for example one written by start, is kept. A new one is
        // written only after a "NoConnection" marker.
        if (prevKey.equals("NoConnection")) {
            AgentPrefs.setTextX201(String.valueOf(now) + "/" + sessionKey + "/" + ssid + "/" + bssid);
        }

        // Counts a connection to the SSID that was last recommended and not since ignored or
        // cleared.
        if (lastSsid.equals(ssid)) {
            AgentPrefs.setCountX206(AgentPrefs.getCountX206() + 1);
        }
        netType = "WIFI";
        wifiConnectedFlag = fullConfig;

        // Mints a new session id only when one is pending, that is after a disconnect or a
        // cellular connect.
        updateSessionId(sessionPending, now);
        // The connected event sets connectionState to on, which restarts the tick and throughput
        // accumulators in recordEvent.
        recordEvent(NetworkEvent.connected, true, scanResult);
    }

    public final void onBssidChanged(long secsFromSysBoot, ApCandidate oldScanResult, ApCandidate netInfo) {
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "onBssidChanged");
        }
        // From here on, reports describe the new AP given in netInfo.
        ssid = netInfo.ssid;
        bssid = netInfo.bssid;
        apFreq = netInfo.frequency;
        linkSpeed = netInfo.linkSpeed;
        wifiIp = StringUtil.toDottedAddress(StringUtil.intToBytes(networkMonitor.getWifiInfo().getIpAddress()));

        //XDB2에서 접속 내역 증분관리 이력 업데이트. 기존 연결정보를 기록
        String nextKey = networkKey;
        String prevKey = AgentPrefs.getTextX201();
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "XDB2 prev=" + prevKey);
        }
        // Overwrites X201 with the AP being left, taken from oldScanResult and stamped with the
        // given time value.
        AgentPrefs.setTextX201(String.valueOf(secsFromSysBoot) + "/" + nextKey + "/" + oldScanResult.ssid + "/" + oldScanResult.bssid);

        // A BSSID change always starts a new session id.
        updateSessionId(true, secsFromSysBoot);
        // The bssidChanged event (exit code 71) does not change connectionState. While the state
        // stays on, recordEvent re-reads enteringRssi and restarts the tick count.
        recordEvent(NetworkEvent.bssidChanged, false, netInfo);
    }

    public final void onDisconnected(boolean manual, ApCandidate scanResult) {
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "onDisconnected");
        }
        // Must be set before recordEvent, which reads it to choose reason code 120 or 130.
        disconnectedFlag = manual;
        recordEvent(NetworkEvent.disconnected, true, scanResult);
        AgentPrefs.setTextX201("NoConnection");
        // The next onConnected or onCellularConnected call will mint a new session id.
        sessionPending = true;
    }

    public final void onCellularConnected(long secsFromSysBoot) {
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "onCellularConnected");
        }
        // Setting sessionType to "mobile" sends later non-connect events down the cellular branch
        // of recordEvent.
        netType = "mobile";
        sessionType = netType;
        // Mints an id if one is pending, then keeps the flag set so that the following Wi-Fi
        // connect also starts a new session.
        updateSessionId(sessionPending, secsFromSysBoot);
        sessionPending = true;

        // Takes the baseline mobile RX total. The next non-connect report subtracts it to get
        // cellSysTraffic.
        trafficMeter.sample();
        cellTrafficStart = trafficMeter.getMobileRxTotal();
    }

    public final void incrementCutWifiCount() {
        cutWifiCount++;
    }

    public final void onRecommended(String ssid) {
        // The count is added to X204 on the next recorded event.
        lastSsid = ssid;
        recommendedCount++;
    }

    public final void onIgnored() {
        lastSsid = "";  //무시된 경우만 last 초기화
        ignoredCount++;
    }

    /**
     * Unlike onIgnored, this clears the pending SSID without counting anything.
     */
    public final void clearPendingSsid() {
        lastSsid = "";
    }

    /**
     * XReport에서 발생한 이벤트를 내부에 저장하거나 서버에 보고한다
     *
     * @param event       발생한 이벤트. connect, disconnect, stop 등
     * @param stableScan  서버 로그 즉시 전송 여부
     * @param instantScan 스캔한 네트워크 정보 (없으면 null)
     */
    private void recordEvent(NetworkEvent event, boolean stableScan, ApCandidate instantScan) {
        // exitCode identifies the event. rsnCode and sRsnCode add the reason and the secondary
        // reason.
        int exitCode = 0;
        int rsnCode = 0;
        int sRsnCode = 0;

        //직전 이벤트가 connected인 경우 연결 방식을 보조 사유코드로 사용
        if (lastExitCode == 70) {
            // For example, an event recorded right after a connect with fullConfig true gets
            // sRsnCode 140.
            sRsnCode = (wifiConnectedFlag ? 140 : 150);
        }

        // The codes are bssidChanged 71, start 10, stop 20, wifiOn 30, wifiOff 40, screenOn 50,
        // userPresent 55, screenOff 60, connected 70 and disconnected 80.
        switch (event) {
            case bssidChanged:
                exitCode = 71;
                break;
            case start:
                exitCode = 10;
                sRsnCode = 70;
                screenOn = true;
                break;
            case stop:
                exitCode = 20;
                connectionState = ScanState.off;
                break;
            case wifiOn:
                exitCode = 30;
                // iwhoWifi is 2 for a Wi-Fi on by the user and 1 otherwise. For Wi-Fi off it is 4
                // for the user and 3 otherwise.
                this.report.iwhoWifi = (wifiOnByUser ? 2 : 1);
                this.report.evtCode = 30;
                break;
            case wifiOff:
                exitCode = 40;
                this.report.iwhoWifi = (wifiOffByUser ? 4 : 3);
                this.report.evtCode = 40;
                break;
            case screenOn:
                exitCode = 50;
                screenOn = true;
                break;
            case userPresent:
                exitCode = 55;
                screenOn = true;
                break;
            case screenOff:
                exitCode = 60;
                screenOn = false;
                break;
            case connected:
                exitCode = 70;
                connectionState = ScanState.on;
                rsnCode = (wifiConnectedFlag ? 140 : 150);
                break;
            case disconnected:
                exitCode = 80;
                rsnCode = (disconnectedFlag ? 120 : 130);
                connectionState = ScanState.off;
                break;
            default:
                break;
        }

        // The three option flags are reported as 0 or 1.
        int auto = (AgentPrefs.isOptionXC1() ? 1 : 0);
        int bbon = (AgentPrefs.isOptionXC2() ? 1 : 0);
        int autoNtw = (AgentPrefs.isOptionXC0() ? 1 : 0);

        // The counters are flushed into the persisted totals here. resetSession later zeroes them.
        AgentPrefs.setCountX204(AgentPrefs.getCountX204() + recommendedCount);
        AgentPrefs.setCountX205(AgentPrefs.getCountX205() + ignoredCount);

        report.bCLwifi = auto;
        report.bBBon = bbon;
        report.bAutoWifiOn = autoNtw;

        if (networkMonitor.isWifiEnabled()) {
            report.bwifiState = 1;
        } else {
            report.bwifiState = 0;
        }

        //세션초기화
        if (connectionState == ScanState.on) {
            tickCount = 0;
            throughputSampleCount = 0;
            sumThroughput = 0;
            if (netType != null && netType.equals("WIFI")) {
                try {
                    enteringRssi = networkMonitor.getWifiInfo().getRssi();
                } catch (NullPointerException e) {
                    DebugReporter.reportError("XReport", e, 1020200009L);
                    enteringRssi = 0;
                }

                // 새로 연결된 경우 exiting rssi 초기화
                if (event == NetworkEvent.connected) {
                    exitingRssi = 0;
                }
            }
        }

        //세션 타입이 mobile이 아닌 경우 현재 netType으로 갱신
        if (!sessionType.equals("mobile")) {
            sessionType = netType;
        }

        report.exitCode = exitCode;
        report.rsnCode = rsnCode;
        report.sRsnCode = sRsnCode;
        report.bScrOn = screenOn;
        // The end time is in seconds.
        report.endTime = System.currentTimeMillis() / 1000L;

        // Each report spans from the previous event to this one. For example, start at 100 s and
        // then connected at 130 s gives startCode 10, startTime 100, exitCode 70 and endTime 130.
        // With no previous event, start and end are the same.
        if ((lastExitCode > 0) && (lastEndTime > 0)) {
            report.startCode = lastExitCode;
            report.startTime = lastEndTime;
        } else {
            report.startCode = exitCode;
            report.startTime = report.endTime;
        }

        lastExitCode = exitCode;
        lastEndTime = report.endTime;

        // The start event only resets the session. Nothing is reported and the daily check is
        // skipped.
        if (report.exitCode == 10) {
            resetSession(event);
        } else {
            report.wifiCutLvl = cutWifiLevel;
            // netCellState adds 1 for a SIM that is not ready, 2 for airplane mode and 4 for
            // mobile data off. For example, 5 means no SIM and data off.
            int simState = (DeviceInfo.isSimReady() ? 0 : 1);
            int airoMode = (DeviceInfo.isAirplaneModeOn() ? 2 : 0);
            int dataState = (DeviceInfo.isMobileDataEnabled() ? 0 : 4);
            report.netCellState = simState + airoMode + dataState;

            String cellkey = DeviceInfo.getCellKey();
            report.cellId = cellkey;

            if (sessionType != null) {
                AgentLog.logVerbose("PROJX", logTag, "logcheck (logSessionType/netType : " + sessionType + "/" + netType);
                report.netType = netType;
                report.usgStart = usageStart;
                report.usgEnd = usageEnd;

                // The cellular branch is used for non-WIFI sessions, except on a connected event.
                // A connect always fills the Wi-Fi fields.
                if ((!sessionType.equals("WIFI")) && (report.exitCode != 70)) {

                    // The mobile RX growth since the baseline taken in onCellularConnected is
                    // reported, floored at 0.
                    trafficMeter.sample();
                    cellTrafficEnd = trafficMeter.getMobileRxTotal();
                    report.cellSysTraffic = (cellTrafficEnd - cellTrafficStart);
                    if (report.cellSysTraffic < 0) report.cellSysTraffic = 0;

                    // These static fields on WifiDecider receive the traffic figures of the latest
                    // report.
                    WifiDecider.totalTraffic = report.cellSysTraffic;

                    report.cntCutWifi = cutWifiCount;

                    try {
                        InetAddress inetAddr = NetMonitor.getLocalAddress();
                        byte[] addrBytes;
                        // The mobile IP is left null when there is no address, no address bytes,
                        // or when the last four bytes read as 0. Exceptions are only logged.
                        if ((inetAddr == null) || ((addrBytes = inetAddr.getAddress()) == null)
                                || (StringUtil.lastFourBytesAsInt(addrBytes) == 0)) {
                            addrBytes = null;
                        }
                        report.mobileIP = StringUtil.toDottedAddress(addrBytes);
                    } catch (Exception e) {
                        AgentLog.logInfo("PROJX", logTag, "getCellularIpAddress: " + e);
                    }

                } else {
                    report.wifiSysTraffic = wifiTraffic;
                    report.cellSysTraffic = cellTraffic;

                    WifiDecider.systemTraffic = report.wifiSysTraffic;
                    WifiDecider.totalTraffic = report.cellSysTraffic;

                    // Removes the surrounding quotes. For example, "\"Home\"" splits into ["",
                    // "Home"] and gives Home. An unquoted SSID is kept as it is.
                    String S = ssid;
                    if (S != null) {
                        String[] SS = S.split("\"");
                        if ((SS != null) && (1 < SS.length)) {
                            S = SS[1];
                        }
                    }
                    report.ssid = S;
                    report.bssid = bssid;
                    report.wifiIP = wifiIp;
                    // Values from the current scan take priority over those stored at connect
                    // time.
                    report.linkspd = (instantScan == null ? linkSpeed : instantScan.linkSpeed);
                    report.apfreq = (instantScan == null ? apFreq : instantScan.frequency);

                    if (AgentConfig.isDebug()) {
                        if (instantScan == null) {
                            AgentLog.logVerbose("PROJX", logTag, "[REPORTER581]netInfo null!!!");
                        } else {
                            AgentLog.logVerbose("PROJX", logTag, "[REPORTER581]netInfo NOT null freq:" + instantScan.frequency);
                        }
                    }

                    // Without a scan, the stored values are rounded to three decimals, so 12.34567
                    // becomes 12.346. With a scan, the count and priority fields are divided by
                    // 1000.
                    if (instantScan == null) {
                        report.avgTP = (Math.round(avgThroughput * 1000.0) / 1000.0);
                        report.maxTP = (Math.round(maxThroughput * 1000.0) / 1000.0);
                    } else {
                        report.avgTP = (instantScan.count / 1000.0);
                        report.maxTP = (instantScan.priority / 1000.0);
                    }

                    report.estTP = (Math.round(estThroughput * 1000.0) / 1000.0);
                    report.startTP = (Math.round(startThroughput * 1000.0) / 1000.0);
                    report.enteringRssi = enteringRssi;
                    report.exitingRssi = exitingRssi;
                }

                if (AgentConfig.isDebug()) {
                    AgentLog.logVerbose("PROJX", logTag, "send xreport: wifi " + report.wifiSysTraffic + " cell " + report.cellSysTraffic);
                }
            }

            // The queued report takes its fields from report, and the session id, session time and
            // X1102 code are added on top.
            XANSReport xr = new XANSReport(report);
            xr.sessionId = sessionId;
            xr.sessionTM = sessionTime;
            xr.cutThrd = AgentPrefs.getCodeX1102();

            // In debug builds with a debug logger, reportListener must already be set through
            // setReportListener, because name() is called on it.
            if (AgentConfig.isDebug() && (debugLogger != null)) {
                AgentLog.logDebug("PROJX", logTag, "sendxreport to apat : (" + reportListener.name() + "/" + connectionState + ") " + wifiConnectedFlag + " " + xr.toString());
                AgentLog.logVerbose("PROJX", logTag, "check net traffic : WF " + WifiDecider.systemTraffic + " CELL " + WifiDecider.totalTraffic);
            }

            AnalyticsReporter.addXansReport(xr);

            // Dispatching happens only for the stableScan events (stop, screen off, connected,
            // disconnected), and only when dispatchMode is 1.
            if (stableScan && (networkMonitor.getCarrotInfo() != null)) {
                if (networkMonitor.getCarrotInfo().dispatchMode == 1) {
                    AnalyticsReporter.logDispatchStatus();
                    if (AgentConfig.isDebug()) {
                        AgentLog.logDebug("PROJX", logTag, "apat: dispatch server logs");
                    }
                }
            }

            resetSession(event);

            long now = System.currentTimeMillis();
            // The daily summary is sent one event after the day change is detected. X200 then
            // moves to now.
            if (dailyReportPending) {
                makeDailySummary();
                AnalyticsReporter.addXDailyReport(dailySummary);
                if (networkMonitor.getCarrotInfo() != null) {
                    AnalyticsReporter.logDispatchStatus();
                    AgentLog.logDebug("PROJX", logTag, "apat: dispatch server CWD logs : " + dailySummary.toString());
                }
                AgentPrefs.setTimeX200(now);
                dailyReportPending = false;
            } else {
                dailyStartTime = AgentPrefs.getTimeX200();
                // An X200 of 0 is treated as the first launch, and the current time is stored as
                // the start time.
                if (dailyStartTime == 0L) {
                    dailyStartTime = now; //최초 실행인 경우 현재 시각
                    AgentPrefs.setTimeX200(dailyStartTime);
                    if (AgentConfig.isDebug()) {
                        AgentLog.logDebug("PROJX", logTag, "App is First launched (DailyReport start time :" + dailyStartTime + ")");
                    }
                }
                // Once the stored start time is at least one day old, the next event sends the
                // summary.
                if (DateUtil.daysBetween(now, dailyStartTime) > 0) {
                    dailyReportPending = true;
                }
            }

            // After a disconnect, the user-on flag and the connect flag are cleared. After a
            // connect, sessionType takes netType, which ends a "mobile" session.
            if (report.exitCode == 80) {
                wifiConnectedFlag = false;
                wifiOnByUser = false;
            } else if (report.exitCode == 70) {
                sessionType = netType;
            }
        }
    }

    /**
     * 접속 종료 또는 시작할때 정보들을 reset한다
     *
     * @param code reporter의 이벤트코드
     */
    private void resetSession(NetworkEvent code) {
        // The shared report is cleared after every event, whatever the connection state.
        report.reset();
        // The AP-specific fields are cleared only while connectionState is off. A null state skips
        // this block.
        if (connectionState == ScanState.off) {
            enteringRssi = 0;
            exitingRssi = 0;
            cutWifiLevel = -1;
            bssid = "";
            ssid = bssid;
            wifiIp = bssid;
            // Throughput figures survive a stop and are cleared only by a disconnect.
            if (code == NetworkEvent.disconnected) {
                avgThroughput = 0.0;
                maxThroughput = 0.0;
                estThroughput = 0.0;
                startThroughput = 0.0;
            }
        }
        trafficMeter.reset();
        usageStart = 0;
        usageEnd = 0;
        tickCount = 0;

        // Seeding with 0 makes the queue's first entry the session baseline for the usage
        // calculation.
        trafficQueue.clear();
        trafficQueue.addLast(0L);

        cellTrafficStart = 0;
        cellTrafficEnd = 0;
        cutWifiCount = 0;
        recommendedCount = 0;
        ignoredCount = 0;
        disconnectedFlag = false;
        wifiOffByUser = false;
        wifiTraffic = 0;
        cellTraffic = 0;
    }

    /**
     * 측정된 네트워크 throughput을 누적한다
     *
     * @param measured 측정 결과
     */
    public final void addThroughputSample(StateSnapshot measured) {
        // Samples of zero or below are ignored. For example, samples 4 and 8 give an average of 6,
        // a max of 8 and an estimate of 8.
        if (measured.averageSpeed > 0) {
            sumThroughput += measured.averageSpeed;
            throughputSampleCount++;
            if ((maxThroughput == 0) || (maxThroughput < measured.averageSpeed)) {
                maxThroughput = measured.averageSpeed;
            }
            // throughputSampleCount was just incremented, so this division never divides by zero.
            if (throughputSampleCount > 0) {
                avgThroughput = (sumThroughput / throughputSampleCount);
            }
            estThroughput = measured.averageSpeed;
            // Only samples triggered by a Wi-Fi connect or by START set the start throughput.
            if ((measured.trigger == CheckTrigger.WIFI_CONNECTED) || (measured.trigger == CheckTrigger.START)) {
                startThroughput = measured.averageSpeed;
            }
        }
    }

    /**
     * 추정 throughput을 알 수 없음(-1)으로 표시한다
     */
    public final void markEstimateUnknown() {
        // The rounding in recordEvent keeps this value as -1.0 in estTP.
        estThroughput = -1.0;
    }

    private void updateSessionId(boolean flag, long secFromBoot) {
        // For example, an input of 123456789 gives sessionId "123456789" and sessionTime 123456.
        if (flag) {
            sessionId = String.valueOf(secFromBoot);
            sessionTime = (secFromBoot / 1000L);
        }
    }

    public final void setNetworkLevel(LinkType lvl) {
        // The level code is derived from the enum constant's name.
        cutWifiLevel = parseNetworkLevel(lvl.name());
    }

    // 이름에 포함된 단계(L1, L5, L9, L10, GIGA)로부터 레벨 코드를 산출한다
    private static int parseNetworkLevel(String name) {
        int l = -1;
        if (name != null) {
            // "L10" also contains "L1", so it is tested first. Its interim 0 becomes 10 below. For
            // example, "L5" gives 5, "L5_GIGA" gives 75, and "L10_GIGA" gives 70.
            if (name.contains("L1")) {
                if (name.contains("L10")) {
                    l = 0;
                } else {
                    l = 1;
                }
            } else if (name.contains("L5")) {
                l = 5;
            } else if (name.contains("L9")) {
                l = 9;
            }
            // GIGA adds 70 to whatever level was found, so a name with GIGA and no level gives -1
            // + 70 = 69.
            if (name.contains("GIGA")) {
                l += 70;
            }
            // The mapping to 10 runs after the GIGA adjustment, so it applies only to a non-GIGA
            // "L10". A name with no match stays -1.
            if (l == 0) {
                l = 10;
            }
        }
        return l;
    }

    private void makeDailySummary() {
        long latest = 0;
        try {
            boolean auto = false;
            if (AgentPrefs.isOptionXC1()) {
                auto = true;
            }
            boolean bg = false;
            if (AgentPrefs.isOptionXC2()) {
                bg = true;
            }
            boolean auton = false;
            if (AgentPrefs.isOptionXC0()) {
                auton = true;
            }

            dailySummary.bCLwifi = (auto ? 1 : 0);
            dailySummary.bBBon = (bg ? 1 : 0);
            dailySummary.bAutoWifiOn = (auton ? 1 : 0);
            // The persisted counters are copied and then zeroed, so the next summary counts only
            // the events recorded after this one.
            dailySummary.recommendedCnt = AgentPrefs.getCountX204();
            dailySummary.ignoredCnt = AgentPrefs.getCountX205();
            dailySummary.sumRecommendedConnect = AgentPrefs.getCountX206();

            AgentPrefs.setCountX204(0);
            AgentPrefs.setCountX205(0);
            AgentPrefs.setCountX206(0);

            JSONArray array = new JSONArray();
            JSONObject object;
            // An entry is added to the summary only for records dated exactly one day before now.
            ArrayList list = AgentDatabases.getDailyApDatabase().getRecords();
            int cnt = 0;
            int size = list.size();
            int off = 0;
            long on = 0;
            for (int i = 0; i < size; i++) {
                DailyApRecord item = (DailyApRecord) list.get(i);
                if (DateUtil.daysBetween(System.currentTimeMillis(), item.date) == 1) {
                    object = new JSONObject();
                    // seq is the 1-based position in the full record list, so skipped records
                    // leave gaps.
                    object.put("seq", i + 1);
                    object.put("ssid", item.ssid);
                    object.put("bssid", item.bssid);
                    object.put("usedtime", item.connectedFor);
                    object.put("rscore", -1);
                    // misccd uses the same level coding as cutWifiLevel.
                    object.put("misccd", parseNetworkLevel(item.level));
                    array.put(object);
                    cnt++;
                    off += item.disconnectedNum;
                    on += item.connectedFor;
                    // latest ends as the date of the last matching record in list order.
                    latest = item.date;
                }
            }
            dailySummary.apcnt = cnt;
            dailySummary.aplist = array.toString();
            dailySummary.sumCutWifi = off;
            dailySummary.wifiOnTime = on;
        } catch (JSONException e) {
            AgentLog.logInfo("PROJX", logTag, "makeDailySummary II: " + e);
        }
        // The traffic totals are looked up for the day of the latest matching record, and only if
        // some record matched.
        if (latest > 0) {
            String date = DateUtil.formatDate(latest, "yyyy-MM-dd");
            DailyCleanRecord item = AgentDatabases.getConnectionStore().getSummary(date);
            if (item != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("sumWifiSysTraffic", item.wifiTraffic);
                    o.put("sumCellSysTraffic", item.cellTraffic);
                    dailySummary.netTraffic = o.toString();
                } catch (JSONException e) {
                    AgentLog.logInfo("PROJX", logTag, "makeDailySummary I: " + e);
                    dailySummary.netTraffic = "";
                }
                dailySummary.sumAutoWifiOn = item.sumAutoWifiOn;
            } else {
                AgentLog.logInfo("PROJX", logTag, "makeSummary: summary is null " + date);
            }
        }
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", logTag, "DailySummary: " + dailySummary);
        }
    }

    /**
     * Wifi가 사용자에 의해 해제된경우 호출
     */
    public final void onWifiDisabledByUser() {
        // Set before recording so that iwhoWifi is 4. resetSession clears it after the event.
        wifiOffByUser = true;
        recordEvent(NetworkEvent.wifiOff, false, null);
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", logTag, "wifi disabled by User");
        }
    }

    /**
     * Wifi가 사용자에 의해 켜진경우 호출
     */
    public final void onWifiEnabledByUser() {
        // The call is ignored while report.startCode is 10.
        if (report.startCode != 10) {
            // This flag stays true until a disconnected event clears it, so a later Wi-Fi on by
            // ANS can also report iwhoWifi 2.
            wifiOnByUser = true;
            recordEvent(NetworkEvent.wifiOn, false, null);
            if (AgentConfig.isDebug()) {
                AgentLog.logDebug("PROJX", logTag, "wifi enabled by User");
            }
        }
    }

    /**
     * Wifi가 ANS에 의해 해제된경우호출
     */
    public final void onWifiDisabledByAns() {
        // iwhoWifi is 3 here, because resetSession clears wifiOffByUser after every event.
        recordEvent(NetworkEvent.wifiOff, false, null);
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", logTag, "wifi disabled by ANS");
        }
    }

    /**
     * Wifi가 ANS에 의해 켜진경우 호출
     */
    public final void onWifiEnabledByAns() {
        // iwhoWifi is 1, unless wifiOnByUser is still set from an earlier user action.
        recordEvent(NetworkEvent.wifiOn, false, null);
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", logTag, "wifi enabled by ANS");
        }
    }

    /**
     * 디버그 로그에 표시할 상태를 설정한다
     *
     * @param listener 현재 상태
     */
    public final void setReportListener(PauseState listener) {
        // Used only for the name shown in the debug report log line.
        reportListener = listener;
    }

}
