/*
 * Routes proxied download requests between the Wi-Fi path (network type 1, read from WifiManager)
 * and the cellular path (type 0), switching to cellular ("boost") when a Wi-Fi transfer runs too
 * slowly, and gathers traffic, timing and per-host latency statistics for reports. The constructor
 * wires its collaborators around this instance; start() and stop() bracket a run. Requests enter
 * through processRequest, which opens the run on the first request and then queues and connects it
 * in runRequest's retry loop; readResponse reads the body, and finishRequest dequeues it, records
 * statistics and schedules a delayed close. Timed decisions travel as numbered handler messages
 * that handleMessage dispatches, so most state changes happen on the handler's thread.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.exception.ServerException;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.LogTarget;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.network.NetCallback;
import com.lanverio.mao.network.NetListener;
import com.lanverio.mao.overlay.BoostOverlay;
import com.lanverio.mao.service.AgentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;

/**
 * XDownloading 설정 상태값과 네트워크 라우팅 기능들을 구현하는 주요 클래스
 */
public final class ProxyController {

    /**
     * 이 값이 true인 경우에만 로그 화면 세션이 유지됩니다.
     */
    public static volatile boolean active = false;

    /**
     * 프록시 시작/종료 관리 모듈
     */
    final WifiProxyController boostManager;

    /**
     * Request 대기열
     */
    final TransferQueue requestQueue;

    /** XBroadcast 정의, intent 통신 모듈 */
    private final XBroadcast broadcaster;

    /**
     * 부스트 시작/종료 및 상태 관리
     */
    final BoostController networkState;

    /**
     * Started when a run opens and stopped on close; opens and closes per-request routes and
     * supplies the chunk info that applyChunkInfo hands back to a request's buffer.
     */
    final XStreamManager routeManager;

    /** 로그 화면 모듈 */
    private volatile LogView session;

    /**
     * 로그 화면 상태값
     */
    private volatile boolean sessionStarted;

    /** 블랙 리스트 구현부 */
    private final WebHostFilter ignoreList;

    /** 오버레이 뷰 처리 핸들러 */
    final OverlayController boostController;

    /**
     * Holds the network policy, data limits and adaptive thresholds; it picks each request's
     * network type in dispatchRequest and decides whether a request is data-limited.
     */
    final DownloadNetworkController dataMonitor;

    /**
     * Default delay in ms before the speed check (message 1003) that scheduleBoost arms; reloaded
     * from preferences, seconds times 1000, whenever a run opens.
     */
    private volatile int boostDelayMs;

    /**
     * Default minimum speed for the 1003 check, compared against getSpeedByNet(1) after dividing
     * by the number of large transfers; loaded the same way as boostDelayMs.
     */
    private volatile int boostTimeoutMs;

    /**
     * Request 처리에 사용하는 TaskScheduler
     */
    final TaskScheduler handler;

    /**
     * Receives every StatusMessage built by reportSessionInfo through onNetworkEvent; each use
     * checks it for null first.
     */
    private final ConnectionPool listener;

    /**
     * Only read in debug builds: when a request id exceeds this by more than 200, the log file is
     * closed and reopened and the id is stored, so rotation happens at most once per 200 ids.
     */
    private volatile long lastCheckTime;

    /**
     * Static, so shared by every instance; the shown code only clears it, each time a run opens in
     * processRequest.
     */
    private static final List pendingRequests = new ArrayList();

    /**
     * Per-instance log tag built from the identity hash code, so log lines from different
     * controllers can be told apart.
     */
    final String tag;

    /**
     * Maps a host name to the list of ConnectionStats collected in finishRequest; reportLatency
     * summarizes and clears it. Every access synchronizes on the map itself.
     */
    private HashMap hostStats;

    /**
     * Byte counters: bytesA counts received bytes only while boosting, bytesB counts sent bytes,
     * and bytesTotal is read and cleared through the boost-count accessors.
     */
    private final ByteCounter scheduler;

    public final ConnStats downloadStats;

    /**
     * Aggregated request statistics behind the reports; recordStats and fillReport lock on this
     * object, and it is reset after each report is built.
     */
    public final ProfileStats uploadStats;

    /**
     * Holds the level 0 to 2 derived in onScoreChanged, not the raw score.
     */
    private int cocoaScore;

    /**
     * Construction order matters: OverlayController must exist before BoostController, which takes
     * it, and BoostController before the data monitor and route manager that take it. The
     * overlay's back link to BoostController is set only after both exist, and loadConfig runs
     * last.
     */
    public ProxyController(AgentService boostContext,
            TaskScheduler scheduler, ConnectionPool statsScheduler,
            AgentUpdateListener messageSender, NetCallback netMonitor) {
        this.tag = "XDownloading@" + Integer.toHexString(this.hashCode());
        this.scheduler = new ByteCounter(this);
        this.downloadStats = new ConnStats();
        this.uploadStats = new ProfileStats();
        this.hostStats = new HashMap();
        this.cocoaScore = 0;
        this.handler = scheduler;
        this.listener = statsScheduler;
        this.boostManager = new WifiProxyController(this, boostContext,
                scheduler, messageSender);
        this.requestQueue = new TransferQueue(this);
        this.boostController = new OverlayController(this, boostContext,
                scheduler, messageSender);
        this.networkState = new BoostController(this, boostController,
                boostContext, netMonitor);
        this.dataMonitor = new DownloadNetworkController(this, networkState,
                requestQueue);
        this.ignoreList = new WebHostFilter();
        this.routeManager = new XStreamManager(scheduler, this, networkState, dataMonitor);
        this.broadcaster = new XBroadcast(boostContext,
                new StopIntentListener(this));
        this.boostController.setBoostController(this.networkState);
        this.loadConfig();
    }

    /**
     * Received bytes count only while the overlay reports boosting and the boost network is
     * enabled, so bytesA measures traffic carried during a boost.
     */
    public final void onBytesReceived(long bytesIn) {
        if (this.boostController.isBoosting() && this.networkState.isEnabled()) {
            this.scheduler.addA(bytesIn);
        }
    }

    public final void onBytesSent(long bytesOut) {
        this.scheduler.addB(bytesOut);
    }

    /**
     * Clears both the persisted preference and the in-memory counter; start() and stop() call both
     * reset methods so a run begins and ends at zero.
     */
    public final void resetDownloadCount() {
        AgentPrefs.setTimeX150(0L);
        this.scheduler.bytesA = 0L;
    }

    public final void resetUploadCount() {
        AgentPrefs.setTimeX151(0L);
        this.scheduler.bytesB = 0L;
    }

    public final long getDownloadCount() {
        return this.scheduler.bytesA;
    }

    public final long getBoostCount() {
        return this.scheduler.bytesTotal;
    }

    public final void resetBoostCount() {
        this.scheduler.bytesTotal = 0L;
    }

    public final long getUploadCount() {
        return this.scheduler.bytesB;
    }

    @Override
    public final String toString() {
        return this.boostManager + " " + this.requestQueue + " "
                + this.networkState;
    }

    /**
     * Begins a run: zeroes the counters, registers the STOP_X broadcast listener and reads the
     * log-view preferences. The log screen is created and shown only when both the active flag and
     * the view option are set.
     */
    public final void start() {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", this.tag, "start " + this.toString());
        }

        this.resetDownloadCount();
        this.resetUploadCount();
        // The registered listener is a StopIntentListener holding this controller; stop()
        // unregisters under the same name.
        this.broadcaster.register("XDownloading", "STOP_X");
        WifiProxyController.initialize();
        active = AgentPrefs.isConfigAX105();
        boolean logViewEnabled = AgentPrefs.isOptionXC2();
        if (active && logViewEnabled) {
            this.session = new LogView(AgentConfig.getAppContext());
            this.session.show();
            this.sessionStarted = true;
        }

    }

    /**
     * Ends a run: unregisters the broadcast, asks the proxy manager to destroy, hides the log
     * screen, then lets RemoveVisitor see every queued request before the queue is cleared.
     */
    public final void stop() {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", this.tag, "stop " + this.toString());
        }

        this.broadcaster.unregister("XDownloading");
        this.boostManager.requestDestroy();
        this.endSession();
        this.requestQueue.forEachItem(new RemoveVisitor(this));
        this.requestQueue.clear();
        this.boostController.clearBoosting();
        this.resetDownloadCount();
        this.resetUploadCount();
        // Boost is stopped whether it is already enabled or still being enabled; a null request
        // stands for no particular request.
        if (this.networkState.isEnabled() || this.networkState.isEnabling()) {
            this.networkState.stopBoost((DownloadRequest) null);
        }

        // Cancels any pending boost timeout armed by tryBoost, so no onTimeout fires after the run
        // has ended.
        this.handler.cancel(1002);
    }

    public final WifiProxyController getBoostManager() {
        return this.boostManager;
    }

    /**
     * Only hides the view and keeps the reference, so onStateChange, which checks the reference
     * rather than the started flag, can still post to a hidden view.
     */
    private void endSession() {
        this.sessionStarted = false;
        if (this.session != null) {
            this.session.hide();
        }

    }

    /**
     * Forwards the mode value unchanged to the overlay controller's event handler.
     */
    public final void setMode(int state) {
        this.boostController.onOverlayEvent(state);
    }

    /**
     * Checks the static active flag lazily: if it was cleared elsewhere, the first report
     * afterwards ends the session, and the method then returns the now-false started flag.
     */
    private boolean isSessionActive() {
        if (this.sessionStarted) {
            if (!active) {
                this.endSession();
            }

            return this.sessionStarted;
        } else {
            return false;
        }
    }

    /**
     * Each report method below forwards to the log view only while the session is active, so
     * reports are dropped silently when the log screen is off.
     */
    public final void reportRequest(ToggleState state, String method, String uri) {
        if (this.isSessionActive()) {
            this.session.postState(state, method, uri);
        }

    }

    public final void reportState(QueueSwitch state, int size) {
        if (this.isSessionActive()) {
            this.session.postToggle(state, size);
        }

    }

    public final void reportEvent(BoostState oldState) {
        if (this.isSessionActive()) {
            this.session.postConnState(oldState);
        }

    }

    public final void reportStart(DownloadRequest request) {
        if (this.isSessionActive()) {
            this.session.postAdd(request);
        }

    }

    public final void reportEnd(DownloadRequest request) {
        if (this.isSessionActive()) {
            this.session.postRefresh(request);
        }

    }

    /**
     * Unlike the other report methods this one only requires that a view was ever created, so it
     * keeps posting after the session has ended.
     */
    public final void onStateChange(DownloadRequest easyTag2,
            ItemState oldState) {
        if (this.session != null) {
            this.session.postUpdate(easyTag2, oldState);
        }

    }

    public final void reportInfo(int statusCode, String message) {
        if (this.isSessionActive()) {
            this.session.postResult(statusCode, message);
        }

    }

    public final void reportWarning(int statusCode, String message) {
        if (this.isSessionActive()) {
            this.session.postStatus(statusCode, message);
        }

    }

    public final void applyConfig(NetListener connection) {
        this.boostManager.setWifiHelper(connection);
        this.networkState.setRouteManager(connection);
        this.dataMonitor.setPolicy(connection);
    }

    /**
     * Preference values are in seconds; for example, a stored 3 becomes 3000 ms.
     */
    private void loadConfig() {
        this.boostDelayMs = AgentPrefs.getCountAX103() * 1000;
        this.boostTimeoutMs = AgentPrefs.getLimitAX104() * 1000;
    }

    /**
     * Dispatches the delayed messages this class schedules on its handler; msg.obj carries the
     * DownloadRequest where one is needed and arg1 carries an extra value for 1003 and 1006.
     */
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // Delayed close, scheduled by finishRequest 2 s after the queue empties or has nothing
        // active. A processRequest arriving before it fires cancels it.
        case 1001: {
            this.boostController.sessionClosed2();
            DownloadRequest request = (DownloadRequest) msg.obj;
            // Internal requests skip the teardown; the session report and the expiry-timer cancel
            // below run for both kinds.
            if (!request.isInternal()) {
                this.requestQueue.release(request);
                this.routeManager.stop();
                if (AgentConfig.isDebug()) {
                    String text = "run close " + this.toString() + " "
                            + request;
                    AmsLog.logInfo("PROJX", this.tag, text);
                    ServiceLog.logInfo("PROJX", this.tag, text);
                }

                this.stopBoost(request);
                // Cancels the boost timeout and the 5-second housekeeping loop, so nothing from
                // the closed run fires afterwards.
                this.handler.cancel(1002);
                this.handler.cancel(1005);
            }

            // Mode 2 builds the close report, which carries statistics only if the request has a
            // positive status code.
            this.reportSessionInfo((DownloadRequest) msg.obj, 2);
            this.setBoost(false);
            break;
        }
        case 1002:
            this.networkState.onTimeout((DownloadRequest) msg.obj);
            break;
        // Speed check armed by scheduleBoost; it decides whether a Wi-Fi request is slow enough to
        // move to cellular.
        case 1003: {
            DownloadRequest request = (DownloadRequest) msg.obj;

            // arg1 is the flag count returned by incrementFlag when the check was scheduled. A
            // resetFlag or a later scheduleBoost changes the request's count, so stale checks fail
            // the equality below and do nothing.
            int timeoutThreshold = msg.arg1;
            if (request.getNetworkType() == 1
                    && request.getFlagCount() == timeoutThreshold
                    && this.dataMonitor.getPolicy().isAvailable(1)) {
                if (AgentConfig.isDebug()) {
                    AmsLog.logInfo("PROJX", this.tag,
                            "run boost " + this.toString() + " " + request);
                }

                // States before a response (CONNECT, REQUEST, RETRY, PENDING) mean the request is
                // still waiting when the delay runs out, which counts as a failure and triggers a
                // boost attempt.
                switch (request.getState()) {
                case CONNECT:
                case REQUEST:
                case RETRY:
                case PENDING:
                    this.dataMonitor.recordFailure(request);
                    this.tryBoost(request);
                    break;
                case RESPOND:
                case READING:
                    // The speed threshold is shared among large transfers: with a limit of 300000
                    // and three large requests each one must reach 100000; zero large requests is
                    // treated as one so the division is safe.
                    int concurrencyFactor = this.requestQueue.countLarge();
                    if (concurrencyFactor <= 0) {
                        concurrencyFactor = 1;
                    }

                    int effectiveLimit;
                    // A total of 0 is handled separately; with nothing read yet the request is
                    // treated like a stalled connection.
                    if (request.getTotalBytes() == 0L) {
                        if (request.getBytesDone() == 0L) {
                            this.dataMonitor.recordFailure(request);
                            if (!this.networkState.isEnabled()) {
                                this.tryBoost(request);
                            }
                        } else {
                            // A redirected request that has not advanced for 5 s or more is
                            // dropped from monitoring without a new check.
                            if (request.isRedirected()
                                    && System.currentTimeMillis()
                                            - request.getLastTime() >= 5000L) {
                                break;
                            }

                            // Speed is judged only after 64 KiB have arrived; below that the check
                            // is simply rescheduled.
                            if (request.getBytesDone() > 65536L) {
                                // A positive owner id overrides the configured minimum speed, and
                                // ADAPTIVE mode overrides both with the data monitor's threshold.
                                if (request.getOwnerId() > 0) {
                                    effectiveLimit = request.getOwnerId();
                                } else {
                                    effectiveLimit = this.boostTimeoutMs;
                                }

                                if (request.getMode() == NetworkMode.ADAPTIVE) {
                                    effectiveLimit = this.dataMonitor.getThreshold();
                                }

                                // Too slow: a failure is recorded and boost is attempted unless it
                                // is already on; fast enough: another check is scheduled, so
                                // monitoring repeats for the life of the transfer.
                                if (request.getSpeedByNet(1) < effectiveLimit
                                        / concurrencyFactor) {
                                    this.dataMonitor.recordFailure(request);
                                    if (!this.networkState.isEnabled()) {
                                        this.tryBoost(request);
                                    }
                                } else {
                                	scheduleBoost(request);
                                }
                            } else {
                            	scheduleBoost(request);
                            }
                        }
                    } else {
                        // With a known total the speed test runs at once, using the same owner-id
                        // and ADAPTIVE overrides as above.
                        if (request.getOwnerId() > 0) {
                            effectiveLimit = request.getOwnerId();
                        } else {
                            effectiveLimit = this.boostTimeoutMs;
                        }

                        if (request.getMode() == NetworkMode.ADAPTIVE) {
                            effectiveLimit = this.dataMonitor.getThreshold();
                        }

                        if (request.getSpeedByNet(1) < effectiveLimit
                                / concurrencyFactor) {
                            this.dataMonitor.recordFailure(request);
                            // When boost is already enabled the slow request itself is retried
                            // instead (ownThread false), but only if it can be restarted and is
                            // eligible for cellular.
                            if (this.networkState.isEnabled()) {
                                if (canRetry(request)
                                        && this.isBoostEligible(request)) {
                                    this.retry(request, false);
                                }
                            } else {
                                this.tryBoost(request);
                            }
                        } else {
                        	scheduleBoost(request);
                        }
                    }
                    break;
                // Finished, failed or idle requests need no boost; resetting the flag invalidates
                // any other check still pending for them.
                case DONE:
                case ERROR:
                case FAIL:
                case IDLE:
                    if (AgentConfig.isDebug()) {
                        AmsLog.logDebug("PROJX", this.tag,
                                "not boost " + this.toString() + " " + request);
                    }

                    request.resetFlag();
                }
            }
            break;
        }
        // Delayed boost stop scheduled by finishRequest 2 s after the last pending request
        // finished.
        case 1004:
            this.stopBoost((DownloadRequest) msg.obj);
            break;
        // Housekeeping loop: it runs only while the queue is ON and reschedules itself every 5 s,
        // so it ends by itself once the queue is switched off.
        case 1005:
            if (this.requestQueue.getState() == QueueSwitch.ON) {
                // Boost is dropped when nothing is pending or the user is inactive, even if
                // requests are still finishing.
                if (this.networkState.isEnabled()
                        && (!this.requestQueue.hasPending() || this.networkState
                                .isUserInactive())) {
                    this.stopBoost((DownloadRequest) null);
                }

                this.closeIdleConnections();
                this.networkState.updateCellAvailability();
                this.dataMonitor.checkTimeout();
                this.handler.schedule(1005, 5000L);
            }
            break;
        // Session report whose mode is in arg1: 0 when a run opens, 1 after every 100th recorded
        // request.
        case 1006:
            this.reportSessionInfo((DownloadRequest) msg.obj, msg.arg1);
            break;
        // Expiry tick for the ignore lists: setBoost(true) removes expired entries and arms the
        // next tick when none is pending.
        case 1007:
            this.setBoost(true);
            break;
        case 1008:
            this.boostManager.onTimeout();
            break;
        case 1009:
            this.boostController.tapMeTimeout2();
            break;
        // Fires 5 s after the first finished request that had a respond delay; see reportLatency.
        case 1010:
            this.reportLatency();
        }

    }

    /**
     * Builds a report tagged with a session-info code (10 at open, 100 periodic, 20 at close) and
     * always sends it to the listener, even when case 2 added nothing because the status code was
     * not positive.
     */
    private void reportSessionInfo(DownloadRequest req, int mode) {
        StatusMessage msg = new StatusMessage(
                MessageType.X_REPORT);
        switch (mode) {
        // Opening a run discards the previous statistics before fillReport, which for mode 10 only
        // logs the histogram.
        case 0:
            this.uploadStats.reset();
            msg.putInt(DataKey.X_SESSION_INFO_INT,
                    10);
            this.fillReport(msg, 10);
            boolean sent = false;
            // Field 6 of Calendar is DAY_OF_YEAR; the extra code-200 report goes out on the first
            // run of each day. Example: stored 45 and today 46, so it is sent and 46 is stored; a
            // second run on day 46 sends nothing extra.
            int savedDayOfYear = AgentPrefs.getCountX001();
            int currentDayOfYear = Calendar.getInstance().get(6);
            if (savedDayOfYear == 0 || savedDayOfYear != currentDayOfYear) {
                sent = true;
                AgentPrefs.setCountX001(currentDayOfYear);
            }

            if (sent) {
                StatusMessage dailyMsg = new StatusMessage(
                        MessageType.X_REPORT);
                dailyMsg.putInt(DataKey.X_SESSION_INFO_INT,
                        200);
                if (this.listener != null) {
                    this.listener.onNetworkEvent(dailyMsg,
                            this.listener.size());
                }
            }
            break;
        // Periodic report: statistics are written into the message first and reset afterwards, so
        // each report covers only the requests since the last one.
        case 1:
            msg.putInt(DataKey.X_SESSION_INFO_INT,
                    100);
            this.fillReport(msg, 100);
            this.uploadStats.reset();
            break;
        case 2:
            if (req.getStatusCode() > 0) {
                msg.putInt(DataKey.X_SESSION_INFO_INT, 20);
                this.fillReport(msg, 20);
                this.uploadStats.reset();
            }
        }

        if (this.listener != null) {
            int count = this.listener.size();
            this.listener.onNetworkEvent(msg, count);
        }

    }

    /**
     * Accumulates one finished external request into uploadStats under its lock; internal requests
     * are never counted.
     */
    private void recordStats(DownloadRequest entry) {
        if (!entry.isInternal()) {
            synchronized (this.uploadStats) {
                // Normal requests add created-to-done time; data-limited or large requests add
                // created-to-response time instead, so long bodies do not inflate the response
                // time.
                if (!this.dataMonitor.isLimited(entry)
                        && !this.isLargeDownload(entry)) {
                    if (0L < entry.getDoneTime()) {
                        this.uploadStats.totalTime += entry.getDoneTime() - entry.getCreatedTime();
                    }
                } else if (entry.getRespondTime() > 0) {
                    this.uploadStats.totalTime += (long) (entry.getRespondTime() - entry
                            .getCreatedTime());
                }

                // Histogram bucket: the first threshold, in seconds, that the total duration does
                // not exceed. With thresholds 1, 3, 5 a 2500 ms request lands in the 3 s bucket;
                // anything longer than the last threshold is not counted.
                if (0L < entry.getDoneTime()) {
                    long duration = entry.getDoneTime()
                            - entry.getCreatedTime();

                    for (int i = 0; i < this.uploadStats.thresholds.length; ++i) {
                        if (duration <= this.uploadStats.thresholds[i] * 1000L) {
                            ++this.uploadStats.histogram[i];
                            break;
                        }
                    }
                }

                // boostCount counts every recorded request; it is also the total that fillReport
                // reports and that triggers the periodic report.
                ++this.uploadStats.boostCount;
                if (0L < entry.getBytesPrimary()) {
                    ++this.uploadStats.cellBusyCount;
                }

                // A request with no method counts as responded only when it reached DONE, RESPOND
                // or READING; otherwise any positive request count is enough.
                if (entry.hasNoMethod()) {
                    if (entry.getState() == ItemState.DONE
                            || entry.getState() == ItemState.RESPOND
                            || entry.getState() == ItemState.READING) {
                        ++this.uploadStats.wifiBusyCount;
                    }
                } else if (entry.getRequestCount() > 0) {
                    ++this.uploadStats.wifiBusyCount;
                }

                this.uploadStats.bytesCell += entry.getBytesDone();
                this.uploadStats.bytesWifi += entry.getBytesPrimary();
                this.uploadStats.timeCell += (long) entry.getBytesUploaded();
                this.uploadStats.timeWifi += (long) entry
                        .getBytesUploadedPrimary();
                if (entry.getPrimaryConnects() > 0) {
                    ++this.uploadStats.failCount;
                }

                // Every 100th recorded request schedules an immediate mode-1 report on the
                // handler.
                if (this.uploadStats.boostCount % 100 == 0) {
                    this.handler.schedule(1006, 1, entry, 0L);
                }
            }
        }

    }

    /**
     * Mode 10 only logs the histogram; modes 20 and 100 also write the histogram, counters, byte
     * totals and response codes into the message. Reading happens under the uploadStats lock so
     * recordStats cannot change the values midway.
     */
    private void fillReport(StatusMessage msg, int mode) {
        int i;
        String histText;
        synchronized (this.uploadStats) {
            switch (mode) {
            case 10:
                histText = "{";

                // Produces text such as {'1':4,'3':2,} including the trailing comma before the
                // closing brace.
                for (i = 0; i < this.uploadStats.histogram.length; ++i) {
                    histText = histText + "\'" + this.uploadStats.thresholds[i]
                            + "\':" + this.uploadStats.histogram[i] + ",";
                }

                histText = histText + "}";
                AmsLog.logInfo("PROJX", this.tag, "(" + mode + ") report hist:"
                        + histText);
                break;
            case 20:
            case 100:
                histText = "{";

                for (i = 0; i < this.uploadStats.histogram.length; ++i) {
                    histText = histText + "\'" + this.uploadStats.thresholds[i]
                            + "\':" + this.uploadStats.histogram[i] + ",";
                }

                histText = histText + "}";
                AmsLog.logInfo("PROJX", this.tag, "(" + mode + ") report hist:"
                        + histText);
                msg.putString(
                        DataKey.X_TOTAL_RESPONSE_HISTOGRAM_STRING,
                        histText);
                msg.putInt(DataKey.X_TOTAL_REQUEST_COUNT_INT,
                        this.uploadStats.boostCount);
                // The Wi-Fi request count is derived as total minus cellBusyCount; for example 50
                // requests with 12 having primary bytes give 38.
                msg.putInt(DataKey.X_WIFI_REQUEST_COUNT_INT,
                        this.uploadStats.boostCount - this.uploadStats.cellBusyCount);
                msg.putInt(DataKey.X_MOBILE_REQUEST_COUNT_INT,
                        this.uploadStats.cellBusyCount);
                msg.putInt(DataKey.X_TOTAL_RESPONSE_COUNT_INT,
                        this.uploadStats.wifiBusyCount);
                // Average response time is totalTime divided by wifiBusyCount in integer
                // arithmetic before conversion: 5000 ms over 3 responses gives 1666.0; with no
                // responses 0 is sent instead of dividing by zero.
                if (this.uploadStats.wifiBusyCount > 0) {
                    msg.putFloat(
                            DataKey.X_TOTAL_RESPONSE_AVERAGE_TIME_FLOAT,
                            (float) (this.uploadStats.totalTime / (long) this.uploadStats.wifiBusyCount));
                } else {
                    msg.putFloat(DataKey.X_TOTAL_RESPONSE_AVERAGE_TIME_FLOAT, 0.0F);
                }

                StringBuilder codeText = new StringBuilder();
                // 'S' is boostCount minus the request, respond and done counters, clamped at 0;
                // for example 10 minus 2, 1 and 0 gives 7.
                msg.putString(
                        DataKey.X_TOTAL_RESPONSE_CODE_STRING,
                        codeText.append("{\'S\':").append(this.uploadStats.boostCount - this.uploadStats.requestCount - this.uploadStats.respondCount - this.uploadStats.doneCount > 0 ? this.uploadStats.boostCount - this.uploadStats.requestCount - this.uploadStats.respondCount - this.uploadStats.doneCount : 0).append(",\'F\':").append(this.uploadStats.requestCount).append(",\'E\':").append(this.uploadStats.respondCount).append(",\'D\':").append(this.uploadStats.doneCount).append(",\'F1\':").append(this.uploadStats.connectCount).append("}").toString());
                // Upload totals come from getBytesUploaded sums (timeCell) and
                // getBytesUploadedPrimary sums (timeWifi); the Wi-Fi share is their difference.
                msg.putLong(DataKey.X_TOTAL_UPLOAD_BYTES_LONG,
                        this.uploadStats.timeCell);
                msg.putLong(DataKey.X_WIFI_UPLOAD_BYTES_LONG,
                        this.uploadStats.timeCell - this.uploadStats.timeWifi);
                msg.putLong(DataKey.X_MOBILE_UPLOAD_BYTES_LONG,
                        this.uploadStats.timeWifi);
                msg.putLong(DataKey.X_WIFI_DOWNLOAD_BYTES_LONG,
                        this.uploadStats.bytesCell - this.uploadStats.bytesWifi);
                msg.putLong(DataKey.X_MOBILE_DOWNLOAD_BYTES_LONG,
                        this.uploadStats.bytesWifi);
                msg.putInt(DataKey.X_BB_TRY_COUNT_INT,
                        this.uploadStats.errorCount);
                msg.putInt(DataKey.X_BB_REQUEST_COUNT_INT,
                        this.uploadStats.failCount);
            }
        }

    }

    /**
     * LongTailVisitor collects matching requests into a separate list first; they are finished
     * afterwards so finishRequest's dequeue does not run while the queue is being walked.
     */
    void closeIdleConnections() {
        ArrayList results = new ArrayList();
        this.requestQueue.forEachItem(new LongTailVisitor(this, results));
        Iterator thumb = results.iterator();

        while (thumb.hasNext()) {
            DownloadRequest item = (DownloadRequest) thumb.next();
            this.finishRequest(item);
        }

    }

    /**
     * Entry point for each proxied request. The first request after the queue was OFF opens a run,
     * and every request is then classified, prioritized and queued. With mode false it is also
     * connected on the calling thread.
     */
    public final void processRequest(DownloadRequest request, boolean mode)
            throws InterruptedException, ServerException {
        if (AgentConfig.isDebug()) {
            if (this.lastCheckTime + 200L < request.getId()) {
                this.lastCheckTime = request.getId();
                Logger.closeLogFile(LogTarget.AMSX);
                Logger.openLogFile(LogTarget.AMSX);
            }
        }

        // acquire returning OFF means the queue was switched off, so this request starts a new run
        // and the run-wide setup below is done once.
        if (this.requestQueue.acquire(request) == QueueSwitch.OFF) {
            // If the proxy manager is not running and the log-view option is off, the networks the
            // data monitor allows are logged and a ReconnectTask is scheduled.
            if (!this.boostManager.isStarted() && !AgentPrefs.isOptionXC2()) {
                int netType = -1;
                if (this.dataMonitor.isAllowed(1)) {
                    netType = 1;
                } else if (this.dataMonitor.isAllowed(0)) {
                    netType = 0;
                }

                WebManager.log("XDownloading proxy is not started but request comming, netType: " + netType + " : " + request);
                this.handler.schedule(new ReconnectTask(this));
            }

            if (AgentConfig.isDebug()) {
                String text = "opening " + this.toString() + " " + request;
                AmsLog.logInfo("PROJX", this.tag, text);
                ServiceLog.logInfo("PROJX", this.tag, text);
            }

            // Opening order: limits first, then the ignore-list tick, cellular availability,
            // timing preferences, route manager, timeout check, the 5 s housekeeping loop and an
            // immediate mode-0 report.
            this.dataMonitor.loadLimits();
            pendingRequests.clear();
            this.setBoost(true);
            this.networkState.updateCellAvailability();
            this.loadConfig();
            this.routeManager.start();
            this.dataMonitor.checkTimeout();
            this.handler.schedule(1005, 5000L);
            this.handler.schedule(1006, 0, request, 0L);
        }

        // A new external request arriving within the 2 s grace window cancels the pending close
        // and boost stop, so the run continues uninterrupted.
        if (!request.isInternal() && this.handler.isScheduled(1001)) {
            this.handler.cancel(1001);
            if (AgentConfig.isDebug()) {
                AmsLog.logInfo("PROJX", this.tag, "not close "
                        + this.toString() + " " + request);
            }
        }

        if (!request.isInternal() && this.handler.isScheduled(1004)) {
            this.handler.cancel(1004);
            if (AgentConfig.isDebug()) {
                AmsLog.logInfo("PROJX", this.tag, "not stop boost "
                        + this.toString() + " " + request);
            }
        }

        if (this.ignoreList != null) {
            this.ignoreList.classify(request);
        }

        if (request != null) {
            String url = request.getUrl();
            if (url != null) {
                try {
                    // Only the part before the first '?' is checked. Pages, scripts, styles and
                    // playlists get high priority; a path ending in '/' does only when there is no
                    // query, because the && binds tighter than the ||. Example: /a/ yes, /a/?x=1
                    // no, /p.php?x=1 yes.
                    String[] tokens = url.split("\\?");
                    if (tokens.length > 0
                            && (tokens[0].endsWith(".html")
                                    || tokens[0].endsWith(".htm")
                                    || tokens[0].endsWith(".php")
                                    || tokens[0].endsWith(".asp")
                                    || tokens[0].endsWith(".aspx")
                                    || tokens[0].endsWith(".jsp")
                                    || tokens[0].endsWith(".js")
                                    || tokens[0].endsWith(".css")
                                    || tokens[0].endsWith(".m3u8") || tokens[0]
                                    .endsWith("/") && tokens.length == 1)) {
                        request.markHighPriority();
                    }
                } catch (Exception e) {
                    if (AgentConfig.isDebug()) {
                        AmsLog.logError("PROJX", this.tag,
                                "url split error !!! " + e.toString()
                                        + " on " + request);
                    }
                }
            }
        }

        // The request is queued even when mode is true; processSafely uses that to queue without
        // connecting.
        this.requestQueue.enqueue(request);
        if (!mode) {
            this.runRequest(request);
        }

    }

    /**
     * Completes a request: invalidates its pending speed checks, disconnects it, stores per-host
     * timing, dequeues it and schedules the delayed boost stop and close when the queue drains.
     */
    public final void finishRequest(DownloadRequest request) {
        request.resetFlag();
        this.disconnect(request);
        long respondDelay = request.getRespondDelay();
        // A respond delay of -1 means none was recorded, and such requests add nothing to the
        // per-host statistics.
        if (respondDelay != -1L) {
            if (!this.handler.isScheduled(1010)) {
                this.handler.schedule(1010, 5000L);
            }

            synchronized (this.hostStats) {
                if (request.getHost() != null) {
                    String hostKey = request.getHost().getHostName();
                    if (hostKey != null) {
                        // Each list is created holding its first entry, so every list in hostStats
                        // has at least one element when reportLatency divides by its size.
                        if (this.hostStats.containsKey(hostKey)) {
                            ArrayList conns = (ArrayList) this.hostStats
                                    .get(hostKey);
                            conns.add(new ConnectionStats(this, request.getRequestDelay(), respondDelay, request.getBytesPrimary(), request.getSpeedByNet(0)));
                        } else {
                            ArrayList conns = new ArrayList();
                            conns.add(new ConnectionStats(this, request.getRequestDelay(), respondDelay, request.getBytesPrimary(), request.getSpeedByNet(0)));
                            this.hostStats.put(hostKey, conns);
                        }
                    }
                }
            }
        }

        this.requestQueue.dequeue(request);
        if ((!this.requestQueue.hasPending() || this.networkState.isUserInactive())
                && !request.isInternal()) {
            if (AgentConfig.isDebug()) {
                AmsLog.logInfo("PROJX", this.tag, "set stop boost in 2000ms "
                        + this.toString() + " " + request);
            }

            // Cancel-then-schedule restarts the 2 s boost-stop timer from the latest finished
            // request.
            this.handler.cancel(1004);
            this.handler.schedule(1004, request, 2000L);
        }

        // The close is armed when the queue is empty or nothing in it is active; internal requests
        // never arm it.
        if ((this.requestQueue.size() <= 0 || this.requestQueue.countActive() <= 0)
                && !request.isInternal()) {
            if (AgentConfig.isDebug()) {
                AmsLog.logInfo("PROJX", this.tag, "set close in 2000ms "
                        + this.toString() + " " + request);
            }

            this.handler.cancel(1001);
            this.handler.schedule(1001, request, 2000L);
        }

        this.recordStats(request);
        // Only finished Wi-Fi requests are passed to the data monitor's checkWifiUpgrade.
        if (request.getNetworkType() == 1) {
            this.dataMonitor.checkWifiUpgrade(request);
        }

    }

    /**
     * Summarizes and clears hostStats, then passes the host count and the number of slow hosts to
     * the data monitor as a cell level.
     */
    private void reportLatency() {
        int totalHosts;
        int lowPerfCount;
        synchronized (this.hostStats) {
            totalHosts = this.hostStats.size();
            lowPerfCount = 0;

            ArrayList histogram;
            long avgConnect;
            int fastCount;
            long tmpConnectTime;
            ConnectionStats conStats;
            long totalLatency;
            long latencyCount;
            int i;
            double throughput;
            // The for-update clause logs each host's averages after its body has computed them.
            for (Iterator provider = this.hostStats.values().iterator(); provider
                    .hasNext(); AmsLog.logDebug("tree", "", "connectionAvg : "
                    + avgConnect + "  latencyAvg : " + latencyCount
                    + "  throughput : "
                    + (throughput > 0.0D ? throughput / 1000.0D : 0.0D))) {
                histogram = (ArrayList) provider.next();
                int networkLatency = histogram.size();
                fastCount = 0;
                throughput = 0.0D;
                totalLatency = 0L;
                tmpConnectTime = 0L;

                for (i = 0; i < networkLatency; ++i) {
                    conStats = (ConnectionStats) histogram.get(i);
                    tmpConnectTime += conStats.bytes;
                    totalLatency += conStats.elapsed;
                    // Only connections at or above 102400 by their speed field contribute to
                    // throughput, which is then averaged over those connections; the log divides
                    // it by 1000.
                    if (conStats.speed >= 102400.0D) {
                        ++fastCount;
                        throughput += conStats.ratio;
                    }
                }

                // avgConnect is the mean of the bytes field and latencyCount the mean of the
                // elapsed field; neither list can be empty here.
                avgConnect = tmpConnectTime / (long) networkLatency;
                latencyCount = totalLatency / (long) networkLatency;
                if (fastCount > 0) {
                    throughput /= fastCount;
                }

                // A host is slow when its mean elapsed value is 100 or more; for example values 80
                // and 150 average 115, so it counts.
                if (latencyCount >= 100L) {
                    ++lowPerfCount;
                }
            }

            this.hostStats.clear();
        }

        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("tree", "",
                    "check cell level - host size : " + totalHosts
                            + "  bad latency count : " + lowPerfCount);
        }

        this.dataMonitor.setCellLevel(totalHosts, lowPerfCount, "AAT");
    }

    /**
     * Lets the data monitor's policy pick the network type, then arms the speed check where
     * needed. It returns false only for an unknown type, which runRequest answers by sleeping 1 s
     * and dispatching again.
     */
    private boolean dispatchRequest(DownloadRequest request) {
        boolean success = true;
        this.dataMonitor.applyPolicy(request);
        switch (request.getNetworkType()) {
        case 0:
            
            // With boost enabled, a cellular request whose host route cannot be set up falls back
            // to Wi-Fi and gets a speed check. With boost off it stays cellular without a check.
            if (networkState.isEnabled() && !networkState.requestRouteToHost2(request)) {
            	if (AgentConfig.isDebug()){
            		WebManager.log("XDownloading net type changed by requestRouteToHost failure : cell -> wifi " + request);
            	}
            	
            	request.setNetworkType(1);
            	scheduleBoost(request);
            }
            break;
        case 1:
        	scheduleBoost(request);
            break;
        default:
            // Neither network is usable, so the request is parked in PENDING.
            request.setState(ItemState.PENDING);
            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", this.tag, "pending " + this.toString()
                        + " " + request);
            }

            success = false;
        }

        return success;
    }

    /**
     * Connects and executes a request until it reaches a response, fails or is cancelled. Each
     * pass dispatches, binds to the chosen network's local address and corrects the network type
     * from the address actually used. Errors lead to retries, possibly on cellular, with a 1 s
     * pause.
     */
    private void runRequest(DownloadRequest request) throws InterruptedException, ServerException {
        if (request.getMethod() != null) {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", this.tag,"connect " + this.toString() + " " + request);
            }

            // The range header is parsed only before the first connect attempt, so retries keep
            // the range already set up.
            if (request.getConnectCount() == 0) {
                request.parseRange();
            }

            HttpHost host = request.getHost();
            int unknownCount = 0;

            while (true) {
                boolean shouldSleep = true;
                
                try {
                    if (!this.dispatchRequest(request)) {
                        Thread.sleep(1000L);
                        continue;
                    }
                    request.connect(host, this.getLocalAddress(request.getNetworkType()));
                    // After connecting, the bound address decides the real network: a Wi-Fi
                    // request bound to another address becomes cellular, and a cellular request
                    // bound to the Wi-Fi address becomes Wi-Fi.
                    if (this.networkState.isEnabled()) {
                        if (request.getNetworkType() == 1) {
                            InetAddress requestAddress = this.getLocalAddress(request.getNetworkType());
                            if (requestAddress != null && !requestAddress.equals(request.getLocalAddress())) {
                                if (AgentConfig.isDebug()) {
                                    WebManager.log("XDownloading net type change : " + request.getNetworkType() + " -> 0"
                                                                + ", requestAddress = " + requestAddress + ", realAddress = " + request.getLocalAddress() + " " + request);
                                }
                                request.changeNetworkType(0);
                            }

                        } else if (request.getNetworkType() == 0) {
                            InetAddress wifiAddress = this.getLocalAddress(1);
                            if (wifiAddress != null && wifiAddress.equals(request.getLocalAddress())) {
                                if (AgentConfig.isDebug()) {
                                    WebManager.log("XDownloading net type change : " + request.getNetworkType() + " -> 1"
                                                                + ", same to wifiAddress = " + wifiAddress + " "  + request);
                                }
                                request.changeNetworkType(1);
                            }
                        }
                    }

                    // Execution happens only if the connect left the request in CONNECT. The flag
                    // reset cancels older checks, and the new check starts timing just before the
                    // request is sent.
                    if (request.getState() == ItemState.CONNECT) {
                        request.resetFlag();
                        this.scheduleBoost(request);
                        request.execute();
                    } else if (AgentConfig.isDebug()) {
                        AmsLog.logWarn("PROJX", this.tag, "changed " + this.toString() + " " + request);
                    }
                    
                } catch (SocketTimeoutException st){
                   
                    if (AgentConfig.isDebug()){
                    	AmsLog.logError("PROJX", this.tag, "timeout: " + st.toString() + " " + request);
                    }
                    shouldSleep = false;

                } catch (UnknownHostException uh){
                    // Resetting to CONNECT makes the state switch treat the host lookup failure as
                    // a normal retry; the counter decides later which ignore list the host joins.
                    request.setState(ItemState.CONNECT);
                    ++unknownCount;
                    if (unknownCount == 1 && AgentConfig.isDebug()){
                    	WebManager.log("XDownloading UnknownHostException : host = "+ request.getHost() + " "  +request);
                    }
                    
                } catch (IOException io) {
                    if (AgentConfig.isDebug()) {
                        AmsLog.logError("PROJX", this.tag, "io: " + io.toString() + " " + request);
                    }

                    // An IO error on a request already in RETRY retries without pausing.
                    if (request.getState() == ItemState.RETRY) {
                        shouldSleep = false;
                    }

                } catch (HttpException http) {
                    if (AgentConfig.isDebug()) {
                        AmsLog.logError("PROJX", this.tag, "http: " + http.toString() + " " + request);
                    }
                } finally {
                    // 재시도 횟수가 10회를 넘으면 요청을 실패로 종료
                    if (10 < request.getConnectCount()) {
                    	String message = "XDownloading retry " + request.getConnectCount() + " times >> shutdown : host = " + request.getHost() +
															        ", unknown count = " + unknownCount + " " + request;
                        // Unblocked non-local requests are reported with the first status variant.
                        // With 4 or more primary connects the host also joins the preliminary list
                        // if there were fewer than 4 lookup failures, otherwise the blacklist.
                        if (request.getBlock() == 0 && !request.isLocalAddress()) {
                            if (request.getPrimaryConnects() >= 4) {
                                this.addToFailList(request, unknownCount < 4);
                            }

                            WebManager.reportErrorStatus(request, message, 1, 0, false);
                        } else if (AgentConfig.isDebug()){
                        	WebManager.reportError(request, message, 0, 0);
                        } else{
                        	WebManager.reportErrorStatus(request, message, 0, 0, false);
                        }

                        request.setState(ItemState.FAIL);
                        request.cancel();
                    }
                }

                if (request.isCancelled()) {
                    request.resetFlag();
                    if (AgentConfig.isDebug()) {
                        AmsLog.logWarn("PROJX", this.tag, "shutdown " + this.toString() + " " + request);
                    }
                    return;
                }
                
                switch (request.getState()) {
                case CONNECT:
                case REQUEST:
                case RETRY:
                    if (request.isInternal()) {
                        if (AgentConfig.isDebug()) {
                            AmsLog.logWarn("PROJX", this.tag, "unmanaged " + this.toString() + " " + request);
                        }
                        return;
                    }
                    
                    // A boost attempt is made after a timeout or from the second connect on; for
                    // example a first-attempt timeout boosts and retries immediately.
                    if (!shouldSleep || request.getConnectCount() >= 2) {
                        this.tryBoost(request);
                    }

                    this.retry(request, true);
                    if (shouldSleep) {
                        Thread.sleep(1000L);
                    }
                    continue;
                // A response arrived: normal requests get a speed check for the body, while large
                // downloads are left unmonitored here.
                case RESPOND:
                    request.resetFlag();
                    if (!this.isLargeDownload(request)) {
                       this.scheduleBoost(request);
                    }
                    return;
                case DONE:
                case ERROR:
                case FAIL:
                    request.resetFlag();
                    if (AgentConfig.isDebug()) {
                        AmsLog.logWarn("PROJX", this.tag, "ignored " + this.toString() + " " + request);
                    }
                    return;
                // These states cannot follow a connect attempt, so the loop aborts with a
                // ServerException instead of spinning.
                case READING:
                case IDLE:
                case PENDING:
                    WebManager.log("XDownloading retry : unexpected state " + this.toString() + " " + request);
                    throw new ServerException("XDownloading retry : unexpected state " + this.toString() + " " + request);
                default:
                    continue;
                }
            }
        }
    }

    public final void disconnect(DownloadRequest request) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", this.tag, "disconn " + this.toString()
                    + " " + request);
        }
        request.finish();
    }

    /**
     * Static and only resets the flag; it does not disconnect or dequeue like finishRequest.
     */
    public static void finish(DownloadRequest request) {
        request.resetFlag();
    }

    /**
     * Each list method arms the 10 s expiry tick if none is pending, so entries added during a run
     * are eventually expired.
     */
    public final void addToFailList(DownloadRequest request, boolean isGraceLimit) {
        if (!this.handler.isScheduled(1007)) {
            this.handler.schedule(1007, 10000L);
        }

        if (isGraceLimit) {
            this.ignoreList.addPreliminary(request);
        } else {
            this.ignoreList.addBlacklist(request);
        }

    }

    public final void removeFromList(DownloadRequest request) {
        if (!this.handler.isScheduled(1007)) {
            this.handler.schedule(1007, 10000L);
        }

        this.ignoreList.addRrFail(request);
    }

    public final void addToRetryList(DownloadRequest request) {
        if (!this.handler.isScheduled(1007)) {
            this.handler.schedule(1007, 10000L);
        }

        this.ignoreList.addRed(request);
    }

    /**
     * Acts only while the ignore list has entries: true expires old entries and keeps the tick
     * armed, false cancels the tick.
     */
    private void setBoost(boolean isEnabled) {
        if (!this.ignoreList.isEmpty()) {
            if (isEnabled) {
                this.ignoreList.removeExpired();
                if (!this.handler.isScheduled(1007)) {
                    this.handler.schedule(1007, 10000L);
                }
            } else if (this.handler.isScheduled(1007)) {
                this.handler.cancel(1007);
            }
        }

    }

    public final void setAutoBoost(boolean isAuto) {
        this.networkState.setWifiOnly(isAuto);
    }

    public final long getBoostDelay(DownloadRequest value) {
        return this.dataMonitor.getLimit(value);
    }

    /**
     * Precedence makes this (external GET with positive total) or (negative total with under 8192
     * bytes read); for example a total of -1 with 4000 bytes read qualifies even for internal or
     * non-GET requests.
     */
    static boolean canRetry(DownloadRequest request) {
        return !request.isInternal() && request.getTotalBytes() > 0L && request.isGet()
                || request.getTotalBytes() < 0L && request.getBytesDone() < 8192L;
    }

    /**
     * A request may be moved to cellular only when cellular is available, the user is active, it
     * is not data-limited, not a local address and not of bad type 7.
     */
    final boolean isBoostEligible(DownloadRequest request) {
        return this.networkState.isCellAvailable() && !this.networkState.isUserInactive()
                && !this.dataMonitor.isLimited(request) && !request.isLocalAddress()
                && !request.hasBadType(7);
    }

    final void retry(DownloadRequest request, boolean ownThread) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", this.tag, "retry " + this.toString() + " " + request + ", ownThread = " + ownThread);
        }
        request.retry(ownThread);
    }

    /**
     * Arms the delayed speed check (1003) for an external non-local request. A stopped proxy
     * manager or missing cellular adds block bit 1 or 2 instead. Delay: service id if positive,
     * else boostDelayMs; ADAPTIVE mode takes the data monitor's timeout, and redirects wait at
     * least 5000 ms.
     */
    public final void scheduleBoost(DownloadRequest request) {
        if (!request.isInternal() && !request.isLocalAddress()) {
            if (!this.boostManager.isStarted()) {
                AmsLog.logInfo("PROJX", this.tag, "proxy is not started !! : boost blocked(0x01)");
                request.addBlock(1);
            } else if (!this.networkState.isCellAvailable()) {
                AmsLog.logInfo("PROJX", this.tag, "boost can not be used !! : boost blocked(0x02)");
                request.addBlock(2);
            } else {
                int boostDelay = 0;
                if (request.getServiceId() > 0) {
                   boostDelay = request.getServiceId();
                } else {
                   boostDelay = this.boostDelayMs;
                }

                // The incremented flag count travels as arg1 so handleMessage can drop checks
                // superseded by a later call or a reset.
                int timeoutThreshold = request.incrementFlag();

                if (request.getMode() == NetworkMode.ADAPTIVE) {
                   boostDelay = this.dataMonitor.getTimeout();
                }

                if (request.isRedirected()) {
                   boostDelay = Math.max(5000, boostDelay);
                }

                if (AgentConfig.isDebug()) {
                   AmsLog.logInfo("PROJX", this.tag, "set boost in " + boostDelay + "ms " + this.toString() + " " + request);
                }

                this.handler.schedule(1003, timeoutThreshold, request, boostDelay);
            }
        }
    }

    /**
     * Tries to move a non-cellular request onto cellular. The first failing condition adds its
     * block bit (1, 2, 4, 8, 16, 32, 64) and stops, so one call records at most one reason. Bit 32
     * applies only when no other request is pending.
     */
    private void tryBoost(DownloadRequest request) {
        if (request.getNetworkType() != 0) {
            if (!this.boostManager.isStarted()) {
                AmsLog.logInfo("PROJX", this.tag, "proxy is not started !! : boost blocked(0x01)");
                request.addBlock(1);
            } else if (!this.networkState.isCellAvailable()) {
                AmsLog.logInfo("PROJX", this.tag, "boost can not be used !! : boost blocked(0x02)");
                request.addBlock(2);
            } else if (this.dataMonitor.isLimited(request)) {
                AmsLog.logInfo("PROJX", this.tag, "data size limitation !! : boost blocked(0x04)");
                request.addBlock(4);
            } else if (this.networkState.isUserInactive()) {
                AmsLog.logInfo("PROJX", this.tag, "home screen or screen off !! : boost blocked(0x08)");
                request.addBlock(8);
            } else if (request.hasBadType(1)) {
                AmsLog.logInfo("PROJX", this.tag, "host is black list !! : boost blocked(0x10)");
                request.addBlock(16);
            } else if (request.hasBadType(6) && !this.requestQueue.hasPending()) {
                AmsLog.logInfo("PROJX", this.tag, "host is rr fail(or red) list !! : boost blocked(0x20)");
                request.addBlock(32);
            } else if (WebHostFilter.isIgnored(request)) {
                AmsLog.logInfo("PROJX", this.tag, "host is ignore list !! : boost blocked(0x40)");
                request.addBlock(64);
            } else if (this.networkState.requestBoost(request)) {
                this.handler.schedule(1002, request, 10000L);
            }
        }
    }

    /**
     * Manual overlay mode never stops boost here, and manual test mode stops it only while the
     * overlay is not boosting.
     */
    final void stopBoost(DownloadRequest request) {
        if (!BoostOverlay.isManual() && (!BoostOverlay.isManualTest() || !this.boostController.isBoosting())) {
            if (AgentConfig.isDebug()) {
                AmsLog.logInfo("PROJX", this.tag, "stop boost " + this.toString() + " " + request);
            }

            this.boostController.hideOverlay();
            this.networkState.stopBoost(request);
        }
    }

    /**
     * Forwards every change to the proxy manager. Type 1 going down schedules a StartTask, and
     * types 2 and 5 schedule a NetworkChangeTask only when they match the boost network's current
     * id.
     */
    public final void onNetworkChanged(int networkType, boolean state, Intent intent) {
        this.boostManager.onNetworkChanged(networkType, state, intent);
        switch (networkType) {
        case 1:
            if (!state) {
                this.handler.schedule(new StartTask(this, "XDownloading"));
            }
            break;
        case 2:
        case 5:
            if (networkType == this.networkState.getNetworkId()) {
                this.handler.schedule(new NetworkChangeTask(this, "XDownloading", state, networkType));
            }
        }
    }

    public final void resetBoost() {
        this.boostController.hideOverlay();
    }

    public final boolean isBoosting() {
        return this.boostController.isOverlayVisible();
    }

    /**
     * Large means at least 2 MiB (2097152 bytes) of known total, with the feature preference on,
     * not bad type 7 and not data-limited; such requests skip speed checks after a response and
     * count response time only.
     */
    public final boolean isLargeDownload(DownloadRequest item) {
        return AgentPrefs.isConfigAX108() && !item.hasBadType(7) &&
        		!this.dataMonitor.isLimited(item) && item.getTotalBytes() >= 2097152L;
    }

    public final void addRoute(DownloadRequest item) {
        this.routeManager.open(item);
    }

    public final void removeRoute(DownloadRequest item) {
        this.routeManager.close(item);
    }

    public final ChunkInfo getRouteInfo(DownloadRequest item) {
        return this.routeManager.getChunkInfo(item);
    }

    /**
     * Returns the chunk held by the route info to the request's buffer listener; nothing happens
     * when any link is null.
     */
    public final void applyChunkInfo(DownloadRequest item, ChunkInfo chunkInfo) {
        ChunkBuffer consumer = item.getListener();
        if (consumer != null && chunkInfo != null) {
            BufferChunk buffer = chunkInfo.chunk;
            if (buffer != null) {
                consumer.returnReadyChunk(buffer);
            }
        }
    }

    /**
     * Before reading, a cellular request that is data-limited while Wi-Fi is allowed and that can
     * be restarted is retried. Any ServerException or InterruptedException ends in FAIL and -2.
     */
    public final int readResponse(DownloadRequest request) {
        try {
            if (this.networkState.isEnabled() && request.getNetworkType() == 0 && 
                    this.dataMonitor.isAllowed(1) && 
                    canRetry(request) && 
                    !request.isLocalAddress() && 
                    this.dataMonitor.isLimited(request)) {
                this.retry(request, true);
            }

            return this.readBody(request);
        } catch (ServerException se) {
          
            if (AgentConfig.isDebug()) {
              AmsLog.logException("PROJX", this.tag, se);
            }
        } catch (InterruptedException ie) {
          
            if (AgentConfig.isDebug()){
              AmsLog.logException("PROJX", this.tag, ie);
            }
        }

        request.setState(ItemState.FAIL);
        return -2;
    }

    /**
     * Returns a byte count from InputStream.read or a code: -1 when the buffer has no free space
     * (read also gives -1 at end of stream), -3 broken, -4 no stream, -5 bad buffer bounds. A read
     * error restarts the request through runRequest and reads again.
     */
    private int readBody(DownloadRequest request) throws InterruptedException, ServerException {
        while(true) {
            boolean shouldSleep;
            try {
                InputStream stream = request.getInputStream();
                if(stream == null) {
                    if(AgentConfig.isDebug()) {
                        AmsLog.logWarn("PROJX", this.tag, "no stream " + this.toString() + " " + request);
                    }

                    return -4;
                }
                return request.getFreeSpace() <= 0?-1:stream.read(request.getBuffer(), request.getBufferedLength(), request.getFreeSpace());
            } catch (SocketTimeoutException st){
                  if(AgentConfig.isDebug()) {
                      AmsLog.logError("PROJX", this.tag, "read: " + st.toString() + " on " + request);
                  }

                  shouldSleep = false;
            } catch(IOException io) {
                if(AgentConfig.isDebug()) {
                    AmsLog.logError("PROJX", this.tag, "read: " + io.toString() + " on " + request);
                }

                // IO errors pause 1 s before retrying unless the request is already in RETRY;
                // timeouts never pause.
                shouldSleep = request.getState() != ItemState.RETRY;
            } catch(IndexOutOfBoundsException ioob) {
                WebManager.log("XDownloading, read IndexOutOfBoundsException : offset = "+ request.getBufferedLength() + ", length = " + request.getFreeSpace());
                request.setState(ItemState.FAIL);
                return -5;
            }

            if(!canRetry(request)) {
                String message = "XDownloading, reading is broken : can not retry for " + request;
                WebManager.reportErrorStatus(request, message, 3, 4, false);
                break;
            }

            this.tryBoost(request);
            this.retry(request, true);
            if(shouldSleep) {
                Thread.sleep(1000L);
            }

            // runRequest returns once the new connection reaches a response, so a 2xx or 3xx
            // status in RESPOND is switched to READING and reading resumes; for example 206
            // continues while 404 is reported and ends in -3.
            this.runRequest(request);
            if(request.isCancelled()) {
                break;
            }

            int statusCode = request.getStatusCode();
            if(200 <= statusCode && statusCode < 400 && request.getState() == ItemState.RESPOND) {
                request.setState(ItemState.READING);
                continue;
            }

            if(AgentConfig.isDebug()) {
            	WebManager.log("XDownloading, reading is broken : code = " + statusCode + " state = " + request.getState() + " on " + request);
            }

            if(100 <= statusCode && statusCode < 600) {
                String message2 = "XDownloading, reading is broken : code = " + statusCode + " state = " + request.getState() + " on " + request;
                WebManager.reportError(request, message2, 3, 3);
            }
            break;
        }

        request.setState(ItemState.FAIL);
		return -3;
	}

    /**
     * For Wi-Fi the address from WifiManager's current connection replaces the policy's; a result
     * whose last four bytes give 0, or no policy at all, yields null.
     */
    public final InetAddress getLocalAddress(int networkType) {
    	InetAddress address = null;
        byte[] ipAddress = null;
        
        if (this.dataMonitor.getPolicy() != null) {
            ipAddress = this.dataMonitor.getPolicy().getAddress(networkType);
            if (networkType == 1) {
                WifiManager wifiManager = this.dataMonitor.getPolicy().getWifiManager();
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        ipAddress = StringUtil.intToBytes(wifiInfo.getIpAddress());
                    }
                }
            }

            if (ipAddress != null && StringUtil.lastFourBytesAsInt(ipAddress) != 0) {
                try {
                    address = InetAddress.getByAddress(ipAddress);
                } catch (UnknownHostException e) {
                    WebManager.log("XDownloading, InetAddress UnknownHostException : type = " + networkType + ", ipAdress = " + StringUtil.toDottedAddress(ipAddress));
                }
            }
        }

        return address;
    }

    /**
     * Queues the request without connecting (mode true) and logs instead of throwing the checked
     * exceptions.
     */
    public final void processSafely(DownloadRequest request) {
        try {
          this.processRequest(request, true);
        } catch (ServerException se){
            AmsLog.logException("PROJX", this.tag, se);
        } catch (InterruptedException ie){
            AmsLog.logException("PROJX", this.tag, ie);
        }
    }

    public final void connectRequest(DownloadRequest request) {
        this.finishRequest(request);
    }

    public final boolean routeRequest(DownloadRequest request) {
        return this.dispatchRequest(request);
    }

    /**
     * Flags are reset before RESPOND and terminal states so pending checks become stale, and
     * READING arms a new speed check; the state itself is set last.
     */
    public final void transitionState(DownloadRequest request, ItemState state) {
        switch(state) {
        case RESPOND:
        case DONE:
        case ERROR:
        case FAIL:
            request.resetFlag();
            break;
        case READING:
            this.scheduleBoost(request);
        }

        request.setState(state);
    }

    public final int getScore() {
        return this.cocoaScore;
    }

    public final void onScoreChanged(int score) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", this.tag, "onCocoaResult - Score : " + score);
        }

        int level;
        // Score 10 or more gives level 2, 3 to 9 level 1, below 3 level 0. In manual test mode
        // level 2 hides an overlay that is shown but not boosting, and lower levels show it.
        if (score >= 10) {
            level = 2;
            if (BoostOverlay.isManualTest() && 
                    this.boostController.isOverlayVisible() && 
                    !this.boostController.isBoosting()) {
                this.boostController.hideOverlay();
            }
        } else if (score >= 3) {
            level = 1;
            if (BoostOverlay.isManualTest() && !this.boostController.isOverlayVisible()) {
                this.boostController.showOverlay(null);
            }
        } else {
            level = 0;
            if (BoostOverlay.isManualTest() && !this.boostController.isOverlayVisible()) {
                this.boostController.showOverlay(null);
            }
        }

        // The level, not the raw score, is stored and sent to the data monitor as the Wi-Fi level.
        this.cocoaScore = level;
        this.dataMonitor.setWifiLevel(level, "ANS", null);
    }

    public final void boostRequest(DownloadRequest request) {
        this.tryBoost(request);
    }

    public final boolean isRouteReadyState() {
        return this.networkState.isEnabled();
    }

    public static boolean isDisabled() {
        return false;
    }

    public static void noop() {
    }
}
