package com.lanverio.mao.agent.wifi.ans.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.autonetwork.FailureReason;
import com.lanverio.mao.agent.carrot.CarrotEngine;
import com.lanverio.mao.agent.carrot.CarrotNetworkSource;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.agent.carrot.CarrotScanState;
import com.lanverio.mao.agent.carrot.events.AnsDebugReport;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.mao.agent.carrot.events.LogView;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.network.NetListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scan, connect and verify machine behind the "find a better Wi-Fi" (carrot) run, and the Wi-Fi
 * monitor of the ANS handler. Every task and the Wi-Fi broadcasts run on the handler's scheduler.
 * A carrot run goes 후보 검색중 (scan, 30 s search limit) → 연결중 (20 s connect limit) → 검증중
 * (the handler's CARROT check) → 완료, or ends in 후보 없음 / 시간 초과 / WiFi 불량 / WIFI_GIVENUP.
 */
public final class CarrotAgent implements CarrotNetworkSource, CellInfoCallback {

	/**
	 * Time of the last scan request by any agent; scans within the connector's interval wait.
	 */
	static long lastScanTime = 0;

	final String logTag;
	final Context serviceTag;
	final TaskScheduler scheduler;
	final NetListener wifiHelper;
	final CarrotControl control;
	final LogView listener;
	final AnsDebugReport debugReport;
	final WifiHistoryStore statsRecorder;
	final WifiConnector connector;
	final CarrotScanState scanHandler = new CarrotScanState();
	final MyFiChecker myFiChecker = new MyFiChecker();
	final UserOffMonitor userOffMonitor = new UserOffMonitor();
	CarrotEngine carrotEngine;

	/** Set when this agent switched Wi-Fi off, until it reaches a target again. */
	boolean autoOff = false;
	/** The AP Wi-Fi is (or was last) connected to. Kept after a disconnect for the reports. */
	volatile ApCandidate currentAp;
	/** The connected AP once its connection info was resolved, null otherwise. */
	volatile ApCandidate selectedCandidate;
	/** Remaining carrot candidates, best first. */
	final ArrayList candidates = new ArrayList();
	/** The candidate a carrot connect is under way to. */
	final AtomicReference pendingCandidate = new AtomicReference();
	/** Connected state last reported per ConnectivityManager network type. */
	final boolean[] connectedFlags = new boolean[32];
	/** Index 1: the Wi-Fi connection was reported by a start task. */
	final boolean[] stateFlags = new boolean[2];
	volatile boolean running = false;
	volatile boolean scanning = false;
	volatile boolean searching = false;
	volatile boolean reconnectPending = false;
	int scanCountdown = 0;
	int searchCountdown = 0;
	int connectCountdown = 0;

	final NamedRunnable tag;
	final NamedRunnable scanCountdownTask;
	final NamedRunnable searchCountdownTask;
	final NamedRunnable connectCountdownTask;
	private final NamedRunnable scanTimeoutTask;
	private final NamedRunnable searchTimeoutTask;
	private final NamedRunnable connectTimeoutTask;
	private final NamedRunnable recentScanTask;
	private final NamedRunnable scanRetryTask;
	private final NamedRunnable myFiScanTask;
	private final NamedRunnable reconnectTask;
	private final NamedRunnable resultTask;
	private final NamedRunnable connectCheckTask;
	private final NamedRunnable stopTask;

	private final BroadcastReceiver wifiReceiver;
	private final BroadcastReceiver recommendReceiver;
	private final CarrotCandidateListener candidateListener;
	private final ApScoreComparator comparator;
	private CellLocationMonitor cellMonitor;
	private boolean registered = false;

	/** BSSID → scan history of that AP. */
	private final HashMap histories = new HashMap();
	/** BSSID → latest scan result. */
	private final HashMap scanResults = new HashMap();
	/** SSID → disabled copy of the AP; lastSeen holds the time it is usable again. */
	private final HashMap disabledNetworks = new HashMap();

	private boolean carrotRunning = false;
	private boolean enabledByCarrot = false;
	private boolean deferred = false;
	private CarrotInfo carrotInfo;

	/**
	 * Result of the last verified carrot run: the checked URL, and dispatchMode 1 when the run
	 * verified a network, so the session report is dispatched at once.
	 */
	public static final class CarrotInfo {
		public final String url;
		public final int dispatchMode;

		CarrotInfo(String url, int dispatchMode) {
			this.url = url;
			this.dispatchMode = dispatchMode;
		}
	}

	/**
	 * Tells registered MyFi networks apart. Types of 1500 and above mark a BSSID registered as
	 * MyFi; lookupType gives lower values, which are looked up again on disconnect.
	 */
	final class MyFiChecker {
		void check() {
			ApCandidate ap = currentAp;
			if (ap == null) return;
			if (ap.bssid != null && AgentDatabases.getScanStore().containsBssid(ap.bssid)) {
				ap.type = 1500;
			} else {
				ap.type = lookupType(ap.ssid);
			}
			trace("MyFi check " + ap.bssid + " type " + ap.type);
		}
	}

	/**
	 * Watches who switched Wi-Fi on. It monitors while Wi-Fi is in the user's hands: the connector
	 * did not switch it on itself, or a carrot run did. Only a switch-on by the connector alone,
	 * made to read the configuration, is undone after reading.
	 */
	final class UserOffMonitor {
		boolean isMonitoring() {
			return !connector.isWifiOn() || enabledByCarrot;
		}
	}

	public CarrotAgent(Context context, TaskScheduler scheduler, NetListener wifiHelper, CarrotControl control, LogView listener,
			AnsDebugReport debugReport, WifiHistoryStore statsRecorder, WifiConnector connector) {
		this.logTag = "XNetworkManager@" + Integer.toHexString(hashCode());
		this.serviceTag = context;
		this.scheduler = scheduler;
		this.wifiHelper = wifiHelper;
		this.control = control;
		this.listener = listener;
		this.debugReport = debugReport;
		this.statsRecorder = statsRecorder;
		this.connector = connector;

		this.tag = new PeriodicCheckTask(this, "XNetHandler:periodic");
		this.scanCountdownTask = new CarrotScanCountdownTask(this, "XNetHandler:scanCountdown");
		this.searchCountdownTask = new CarrotSearchCountdownTask(this, "XNetHandler:searchCountdown");
		this.connectCountdownTask = new CarrotConnectCountdownTask(this, "XNetHandler:connectCountdown");
		this.scanTimeoutTask = new CarrotScanTimeoutTask(this, "XNetHandler:scanTimeout");
		this.searchTimeoutTask = new CarrotSearchTimeoutTask(this, "XNetHandler:searchTimeout");
		this.connectTimeoutTask = new CarrotConnectTimeoutTask(this, "XNetHandler:connectTimeout");
		this.recentScanTask = new CarrotRecentScanTask(this, "XNetHandler:scan");
		this.scanRetryTask = new CarrotScanRetryTask(this, "XNetHandler:scanTimeout");
		this.myFiScanTask = new CarrotMyFiScanTask(this, "XNetHandler:myfiScan");
		this.reconnectTask = new CarrotReconnectTask(this, "XNetHandler:reconnect");
		this.resultTask = new CarrotResultTask(this, "XNetHandler:result");
		this.connectCheckTask = new CarrotConnectCheckTask(this, "XNetHandler:connectCheck");
		this.stopTask = new StopTask(this, "XNetHandler:stop");

		this.wifiReceiver = new WifiReceiver();
		this.recommendReceiver = new RecommendResultReceiver(this);
		this.candidateListener = new CarrotCandidateListener(this);
		this.comparator = new ApScoreComparator(this);
	}

	/**
	 * Queues every Wi-Fi broadcast as a WifiEventTask. Network type and connected state are read
	 * here, at queue time.
	 */
	private final class WifiReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) return;
			int type = -1;
			boolean connected = false;
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (info == null) {
					info = wifiHelper.getConnectivityManager().getActiveNetworkInfo();
				}
				// Types outside connectedFlags cannot be tracked and are dropped.
				if (info == null || info.getType() < 0 || info.getType() >= connectedFlags.length) return;
				type = info.getType();
				connected = info.isConnected();
			}
			scheduler.post(new WifiEventTask(CarrotAgent.this, "XNetHandler:" + intent.getAction(), intent, type, connected));
		}
	}

	// ---- logging

	final void log(String message) {
		if (AgentConfig.isDebug()) AgentLog.logDebug("PROJX", logTag, message);
	}

	final void trace(String message) {
		if (AgentConfig.isDebug()) AgentLog.logVerbose("PROJX", logTag, message);
	}

	final void logStatus(String message) {
		if (AgentConfig.isDebug()) AgentLog.logDebug("PROJX", logTag, "STATUS " + message);
	}

	final void logWarning(String message) {
		AgentLog.logWarning("PROJX", logTag, message);
	}

	final void logConnector(String message) {
		if (AgentConfig.isDebug()) AgentLog.logDebug("PROJX", logTag, "CONNECTOR " + message + " " + connector.describeState());
	}

	final void logFeature(String message) {
		if (AgentConfig.isDebug()) AgentLog.logDebug("PROJX", logTag, "FEATURE " + message);
	}

	// ---- helpers shared with the tasks

	static boolean isSameNetwork(String bssid1, String bssid2) {
		return bssid1 != null && bssid2 != null && bssid1.equalsIgnoreCase(bssid2);
	}

	public static boolean isMyFiSsid(String ssid) {
		return ssid != null && AgentDatabases.getScanStore() != null && AgentDatabases.getScanStore().containsSsid(formatSsid(ssid));
	}

	/**
	 * Strips the quotes WifiInfo puts around an SSID: "\"Home\"" gives Home.
	 */
	static String formatSsid(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	static String describeWifiState(int state) {
		switch (state) {
		case WifiManager.WIFI_STATE_DISABLING:
			return "DISABLING";
		case WifiManager.WIFI_STATE_DISABLED:
			return "DISABLED";
		case WifiManager.WIFI_STATE_ENABLING:
			return "ENABLING";
		case WifiManager.WIFI_STATE_ENABLED:
			return "ENABLED";
		case WifiManager.WIFI_STATE_UNKNOWN:
			return "UNKNOWN";
		default:
			return "INVALID(" + state + ")";
		}
	}

	static void scheduleScan(CarrotAgent agent, long delay, String reason) {
		// While an app asked for deferral no background scan is queued.
		if (agent.deferred) {
			agent.trace("scan deferred : " + reason);
			return;
		}
		agent.scheduler.cancel(agent.recentScanTask);
		agent.scheduler.schedule(agent.recentScanTask, delay < 0 ? 0 : delay);
		agent.trace("scan scheduled in " + delay + " : " + reason);
	}

	static void beginScanning(CarrotAgent agent) {
		lastScanTime = System.currentTimeMillis();
	}

	/**
	 * If no results arrive within 20 s, CarrotScanRetryTask asks again.
	 */
	static void endScanning(CarrotAgent agent) {
		agent.scheduler.cancel(agent.scanRetryTask);
		agent.scheduler.schedule(agent.scanRetryTask, 20000);
	}

	static void clearPendingTasks(CarrotAgent agent) {
		agent.scheduler.cancel(agent.connectTimeoutTask);
		agent.scheduler.cancel(agent.connectCountdownTask);
		agent.scheduler.cancel(agent.resultTask);
	}

	/**
	 * No candidate left: a running carrot scans again, otherwise a background scan is queued.
	 */
	static void startConnectFlow(CarrotAgent agent) {
		agent.pendingCandidate.set(null);
		if (agent.carrotRunning) {
			agent.startSearch();
			agent.runCarrotScan();
		} else {
			scheduleScan(agent, 0, "connect flow");
		}
	}

	/**
	 * Stops the scan timers only; scanning stays as it is.
	 */
	static void clearScanState(CarrotAgent agent) {
		agent.scheduler.cancel(agent.scanTimeoutTask);
		agent.scheduler.cancel(agent.scanCountdownTask);
	}

	static void clearSearchState(CarrotAgent agent) {
		agent.searching = false;
		agent.scheduler.cancel(agent.searchCountdownTask);
	}

	static void stopSearchTasks(CarrotAgent agent) {
		agent.scanning = false;
		agent.scheduler.cancel(agent.searchTimeoutTask);
		clearScanState(agent);
	}

	static void notifyConnectionChanged(CarrotAgent agent) {
		agent.setPhase(CarrotPhase.NETWORK_TYPE, "wifi");
	}

	static void retryConnect(CarrotAgent agent, boolean canRetry) {
		ScanResult target = agent.connector.getTargetResult();
		if (canRetry && target != null) {
			agent.reconnectPending = true;
			agent.connectToTarget(target);
		} else {
			agent.reconnectPending = false;
			agent.stopWithReason("retry given up");
		}
	}

	/**
	 * Gives the info back only when it names a real AP.
	 */
	static WifiInfo resolveConnectionInfo(CarrotAgent agent, WifiInfo info) {
		return ApCandidate.isValid(info) ? info : null;
	}

	/**
	 * A new BSSID gets a new ApCandidate stamped with the current time; the same BSSID keeps its
	 * object and connect time. channel carries the RSSI, as WifiDecider reads it.
	 */
	static void updateConnectionInfo(CarrotAgent agent, WifiInfo info) {
		if (info == null) {
			agent.selectedCandidate = null;
			return;
		}
		ApCandidate ap = agent.currentAp;
		if (ap == null || !isSameNetwork(ap.bssid, info.getBSSID())) {
			ap = new ApCandidate();
			ap.timestamp = System.currentTimeMillis();
		}
		ap.networkId = info.getNetworkId();
		ap.ssid = formatSsid(info.getSSID());
		ap.bssid = info.getBSSID();
		ap.rssi = info.getRssi();
		ap.channel = info.getRssi();
		ap.frequency = info.getFrequency();
		ap.linkSpeed = info.getLinkSpeed();
		ap.connected = true;
		ap.enabled = !agent.isDisabledNetwork(ap.ssid);
		agent.currentAp = ap;
		agent.selectedCandidate = ap;
	}

	// ---- CarrotNetworkSource

	@Override
	public final ApCandidate getConnectedNetwork() {
		ApCandidate ap = currentAp;
		return ap != null && ap.connected ? ap : null;
	}

	@Override
	public final boolean isConnected2() {
		NetworkInfo info = wifiHelper.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	// ---- CellInfoCallback

	@Override
	public final void onCellInfoChanged(String cellKey, ArrayList entries) {
		// Networks were recorded in this cell: look for them while not connected.
		if (entries != null && !entries.isEmpty() && !isConnected2() && !isActive()) {
			scheduleScan(this, 0, "cell " + cellKey);
		}
	}

	// ---- state queries

	public final boolean isActive() {
		return carrotRunning;
	}

	public final boolean isCarrotRunning() {
		return carrotRunning;
	}

	public final void setCarrotRunning(boolean running) {
		carrotRunning = running;
	}

	public final boolean isEnabledByCarrot() {
		return enabledByCarrot;
	}

	public final WifiManager getWifiManager() {
		return wifiHelper.getWifiManager();
	}

	public final WifiInfo getWifiInfo() {
		return getWifiManager().getConnectionInfo();
	}

	public final boolean isWifiEnabled() {
		return getWifiManager() != null && getWifiManager().isWifiEnabled();
	}

	/**
	 * -127 while no AP is connected.
	 */
	public final int getRssi() {
		WifiInfo info = getWifiInfo();
		return ApCandidate.isValid(info) ? info.getRssi() : -127;
	}

	/**
	 * Milliseconds since the current AP was connected, 0 without one.
	 */
	public final long getElapsedTime() {
		ApCandidate ap = getConnectedNetwork();
		return ap != null && ap.timestamp > 0 ? System.currentTimeMillis() - ap.timestamp : 0;
	}

	public final ApCandidate getBestCandidate() {
		ApCandidate ap = getConnectedNetwork();
		if (ap == null && !candidates.isEmpty()) {
			ap = (ApCandidate) candidates.get(0);
		}
		return ap;
	}

	public final boolean isEnabledNetwork() {
		ApCandidate ap = getConnectedNetwork();
		return ap != null && isConnected2() && !isDisabledNetwork(ap.ssid);
	}

	public final String getNetworkState() {
		return connector.describeState() + " " + currentAp + (carrotRunning ? " CARROT" : "");
	}

	public final boolean isTrackedSsid(String ssid) {
		return statsRecorder.checkConfigurationState(ssid) == ConfigurationStatus.InConfiguration;
	}

	public final boolean isDisabledNetwork(String ssid) {
		if (ssid == null) return false;
		ApCandidate ap = (ApCandidate) disabledNetworks.get(ssid);
		if (ap == null) return false;
		if (ap.lastSeen > System.currentTimeMillis()) return true;
		disabledNetworks.remove(ssid);
		return false;
	}

	final boolean hasLastFailed(String bssid) {
		long now = System.currentTimeMillis();
		for (Iterator it = disabledNetworks.values().iterator(); it.hasNext();) {
			ApCandidate ap = (ApCandidate) it.next();
			if (isSameNetwork(ap.bssid, bssid) && ap.lastSeen > now) return true;
		}
		return false;
	}

	public final CarrotInfo getCarrotInfo() {
		return carrotInfo;
	}

	final int lookupType(String ssid) {
		return isMyFiSsid(ssid) ? 1000 : 0;
	}

	// ---- carrot run

	public final void setCarrotEngine(CarrotEngine engine) {
		this.carrotEngine = engine;
	}

	public final void setPhase(CarrotPhase phase, String state) {
		if (carrotEngine != null) {
			carrotEngine.sendReport(phase, state);
		}
	}

	public final void clearCarrotState() {
		pendingCandidate.set(null);
		reconnectPending = false;
		carrotInfo = null;
	}

	public final void startCarrot(boolean byUser, String reason) {
		log("carrot, startCarrot " + byUser + " " + reason);
		if (carrotRunning) return;
		carrotRunning = true;
		candidates.clear();
		if (byUser && carrotEngine != null) {
			carrotEngine.enableUser();
		}
		setPhase(CarrotPhase.CARROT_STATE, "후보 검색중");
		if (listener != null) listener.showStatus(CarrotEvent.CARROT_STATE, "후보 검색중", Color.GREEN);

		startSearch();

		// With Wi-Fi off the run switches it on and scans once it is enabled.
		if (!isWifiEnabled()) {
			enabledByCarrot = true;
			connector.setWifiOn();
			getWifiManager().setWifiEnabled(true);
			if (listener != null) listener.showStatus(CarrotEvent.CARROT_WIFI, "enabled by carrot", Color.YELLOW);
		} else {
			runCarrotScan();
		}
	}

	/**
	 * Another user start during a run: try the next candidate, or search again.
	 */
	public final void continueCarrot() {
		if (!candidates.isEmpty()) {
			carrotRunning = true;
			connectNext();
		} else {
			startCarrot(true, "continueCarrot");
		}
	}

	/**
	 * A search gets 30 s to find and pick a candidate.
	 */
	private void startSearch() {
		searching = true;
		searchCountdown = 30;
		scheduler.cancel(searchCountdownTask);
		scheduler.cancel(searchTimeoutTask);
		scheduler.schedule(searchCountdownTask, 1000);
		scheduler.schedule(searchTimeoutTask, 30000);
	}

	public final void runCarrotScan() {
		if (!carrotRunning) return;
		scanning = true;
		scanCountdown = 10;
		clearScanState(this);
		scheduler.schedule(scanCountdownTask, 1000);
		scheduler.schedule(scanTimeoutTask, 10000);
		beginScanning(this);
		scanHandler.markScanning(getWifiManager().startScan(), "carrot");
		logStatus("SCANNING STARTED...{carrot}");
	}

	final void scheduleRescan(String reason) {
		log("rescan " + reason);
		runCarrotScan();
	}

	public final void stopCarrot() {
		stopCarrot("stop");
	}

	public final void stopCarrot(String reason) {
		log("carrot, stopCarrot " + reason);
		carrotRunning = false;
		pendingCandidate.set(null);
		clearPendingTasks(this);
		clearSearchState(this);
		stopSearchTasks(this);
		candidates.clear();
		if (carrotEngine != null) {
			carrotEngine.onUserCancel();
		}
	}

	public final void cancelCarrot(String reason) {
		if (pendingCandidate.get() != null) {
			connector.cancel(reason);
		}
		stopCarrot(reason);
	}

	/**
	 * The carrot connect arrived: the connect timers stop and verification follows.
	 */
	public final void prepareCarrot() {
		clearPendingTasks(this);
		clearSearchState(this);
		stopSearchTasks(this);
		pendingCandidate.set(null);
	}

	/**
	 * The verification check of a carrot run passed.
	 */
	public final void updateCarrotUrl(String url) {
		carrotInfo = new CarrotInfo(url, url != null && url.length() > 0 ? 1 : 0);
		setPhase(CarrotPhase.CARROT_STATE, "완료");
		if (listener != null) listener.showStatus(CarrotEvent.CARROT_STATE, "완료", Color.GREEN);
		stopCarrot("verified");
	}

	final void connectTo(ApCandidate candidate) {
		clearSearchState(this);
		stopSearchTasks(this);
		if (candidate == null || candidate.networkId < 0) {
			connectNext();
			return;
		}
		pendingCandidate.set(candidate);
		connectCountdown = 20;
		clearPendingTasks(this);
		scheduler.schedule(connectCountdownTask, 1000);
		scheduler.schedule(connectTimeoutTask, 20000);
		log("carrot, connect to " + candidate);
		getWifiManager().enableNetwork(candidate.networkId, true);
	}

	final void connectNext() {
		if (candidates.isEmpty()) {
			startConnectFlow(this);
			return;
		}
		ApCandidate next = (ApCandidate) candidates.remove(0);
		if (listener != null) listener.showStatus(CarrotEvent.CARROT_STATE, "TRY NEXT", Color.GREEN);
		setPhase(CarrotPhase.CARROT_STATE, "연결중 " + next.bssid);
		connectTo(next);
	}

	// ---- lifecycle

	public final void startTrigger(CarrotTrigger trigger) {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			serviceTag.registerReceiver(wifiReceiver, filter);
			LocalBroadcastManager.getInstance(serviceTag.getApplicationContext()).registerReceiver(recommendReceiver, new IntentFilter("recommand.dialog"));
			try {
				cellMonitor = new CellLocationMonitor(serviceTag, this, listener);
			} catch (RuntimeException e) {
				// Without location permission (or a looper for the listener) cells are not tracked.
				cellMonitor = null;
			}
			registered = true;
		}
		running = true;
		scheduler.cancel(tag);
		scheduler.schedule(tag, 1000);
		scheduler.post(new CarrotStartTask(this, "XNetHandler:start"));
		addTrigger(trigger);
	}

	public final void addTrigger(CarrotTrigger trigger) {
		scheduler.post(new CarrotStartScreenTask(this, "XNetHandler:" + trigger.name(), trigger));
	}

	/**
	 * Makes sure the connector has started and the configured networks are known.
	 */
	final void initConnection() {
		if (!connector.isStarted()) {
			connector.onStart(getWifiManager().getWifiState(), "init");
		}
		refreshNetwork();
	}

	final void startScanCycle() {
		scheduleScan(this, 0, "scan cycle");
	}

	final void connectWifi() {
		readConfiguration();
		refreshState();
	}

	final void readConfiguration() {
		List configs = null;
		try {
			configs = getWifiManager().getConfiguredNetworks();
		} catch (SecurityException e) {
			logWarning("configured networks not readable: " + e);
		}
		statsRecorder.loadConfigurations(configs);
	}

	public final void refreshNetwork() {
		readConfiguration();
		refreshState();
	}

	public final void refreshState() {
		updateConnectionInfo(this, resolveConnectionInfo(this, getWifiInfo()));
	}

	final void updateStatus() {
		if (listener != null) {
			listener.showStatus(CarrotEvent.CURRENT_NETINFO, String.valueOf(currentAp), 0);
			StringBuilder sb = new StringBuilder();
			for (Iterator it = disabledNetworks.keySet().iterator(); it.hasNext();) {
				sb.append(it.next()).append(' ');
			}
			listener.showStatus(CarrotEvent.DISABLED_NETINFO, sb.toString(), 0);
		}
		logStatus(getNetworkState());
	}

	/**
	 * One-second tick: follows the connected AP, reports a BSSID change and hands the AP to the
	 * controller for sampling.
	 */
	final void doPeriodicCheckTask() {
		WifiInfo info = resolveConnectionInfo(this, getWifiInfo());
		if (info == null || !isConnected2()) return;
		ApCandidate old = currentAp;
		boolean changed = old != null && old.connected && old.bssid != null && !isSameNetwork(old.bssid, info.getBSSID());
		updateConnectionInfo(this, info);
		if (control != null) {
			if (changed) {
				control.onSwitchCandidate(String.valueOf(info.getSupplicantState()), connector.getState().name(),
						ApCandidate.describe(info), old, currentAp);
			}
			control.onCandidateSelected(currentAp);
		}
	}

	final void stopMonitoring() {
		running = false;
		scheduler.cancel(tag);
	}

	final void releaseResources() {
		if (registered) {
			try {
				serviceTag.unregisterReceiver(wifiReceiver);
			} catch (IllegalArgumentException e) {
				logWarning("wifi receiver: " + e);
			}
			LocalBroadcastManager.getInstance(serviceTag.getApplicationContext()).unregisterReceiver(recommendReceiver);
			if (cellMonitor != null) {
				TelephonyManager tm = (TelephonyManager) serviceTag.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) tm.listen(cellMonitor.phoneListener, PhoneStateListener.LISTEN_NONE);
				cellMonitor = null;
			}
			registered = false;
		}
	}

	final void updateStateDisconnected() {
		for (int type = 0; type < connectedFlags.length; type++) {
			if (connectedFlags[type]) {
				connectedFlags[type] = false;
				if (control != null) control.onConnectStateChanged(type, false, currentAp, null);
			}
		}
		stateFlags[1] = false;
	}

	final void resetSchedule() {
		scheduler.cancel(recentScanTask);
		scheduler.cancel(scanRetryTask);
		scheduler.cancel(myFiScanTask);
		scheduler.cancel(reconnectTask);
		scheduler.cancel(connectCheckTask);
		scheduler.cancel(searchTimeoutTask);
		scheduler.cancel(searchCountdownTask);
		clearScanState(this);
		clearPendingTasks(this);
	}

	public final void release() {
		stopMonitoring();
		releaseResources();
		resetSchedule();
	}

	final void stopWithReason(String reason) {
		logConnector("stop: " + reason);
		connector.cancel(reason);
		scheduler.post(stopTask);
	}

	/**
	 * Switches Wi-Fi off for this agent, so the coming DISABLED broadcast counts as "by ans".
	 */
	final void wifiOffWithReason(String reason) {
		logConnector("wifi off: " + reason);
		connector.setWifiOff();
		getWifiManager().setWifiEnabled(false);
	}

	// ---- screen and app state

	public final void onScreenOn() {
		refreshState();
		if (!isActive()) scheduleScan(this, 0, "screen on");
	}

	/**
	 * Background scans stop; the next screen-on start task reports the connection again.
	 */
	public final void onScreenOff() {
		scheduler.cancel(recentScanTask);
		scheduler.cancel(scanRetryTask);
		stateFlags[1] = false;
	}

	public final void onUserPresent() {
		refreshState();
	}

	public final void cancel() {
		scheduler.cancel(myFiScanTask);
		scheduler.cancel(reconnectTask);
	}

	public final void setDeferred(boolean deferred) {
		boolean was = this.deferred;
		this.deferred = deferred;
		if (was && !deferred && !isActive()) {
			scheduleScan(this, connector.getRetryDelay(), "deferral ended");
		}
	}

	public final void prepareDeferral() {
		scheduler.cancel(recentScanTask);
		scheduler.cancel(scanRetryTask);
		log("deferral: background scans stopped");
	}

	public final void markConnected() {
		ApCandidate ap = currentAp;
		if (ap != null) {
			ap.connected = true;
			if (ap.timestamp <= 0) ap.timestamp = System.currentTimeMillis();
		}
	}

	// ---- ANS recovery

	/**
	 * Drops the current AP until the given time. Refused without an AP or a Wi-Fi connection.
	 */
	public final boolean scheduleRecovery(ApCandidate net, long until, FailureReason reason, StateSnapshot info) {
		if (net == null || !isConnected2()) return false;
		setNetworkReason(net, until, reason);
		log("recovery " + net.bssid + " " + reason + " until " + until + " " + info);
		disconnectNetwork();
		scheduleScan(this, until - System.currentTimeMillis(), "recovery");
		return true;
	}

	final void setNetworkReason(ApCandidate ap, long until, FailureReason reason) {
		if (ap == null || ap.ssid == null) return;
		ap.state = reason;
		ApCandidate copy = ap.copyTo(new ApCandidate());
		copy.state = reason;
		copy.lastSeen = until;
		disabledNetworks.put(ap.ssid, copy);
		updateStatus();
	}

	// ---- connector flow

	final void cancelScan() {
		scanning = false;
		clearScanState(this);
		scheduler.cancel(scanRetryTask);
	}

	final void disconnectNetwork() {
		getWifiManager().disconnect();
	}

	final void applyRecommendAction(CarrotAction action) {
		ScanResult target = connector.getTargetResult();
		if (action == CarrotAction.Connect) {
			connectToTarget(target);
		} else {
			if (target != null) statsRecorder.markCancelled(target.SSID);
			connector.cancel("recommend cancel");
		}
	}

	/**
	 * Connects to a configured network seen in a scan, switching Wi-Fi on first when needed.
	 */
	final void connectToTarget(ScanResult target) {
		if (target == null) return;
		WifiManager wm = getWifiManager();
		if (!wm.isWifiEnabled()) {
			if (connector.connectWithStrategy(target, 1, "connectToTarget")) {
				connector.setWifiOn();
				wm.setWifiEnabled(true);
			}
			return;
		}
		if (!connector.beginConnection(target, "connectToTarget")) {
			logConnector("connect refused " + target.BSSID);
			return;
		}
		int networkId = findNetworkId(target.SSID);
		if (networkId < 0) {
			connector.cancel("not configured");
			return;
		}
		wm.enableNetwork(networkId, true);
		scheduler.cancel(reconnectTask);
		scheduler.cancel(connectCheckTask);
		scheduler.schedule(reconnectTask, 15000);
		scheduler.schedule(connectCheckTask, 40000);
		logConnector("connecting " + target.SSID + " " + target.BSSID);
	}

	private int findNetworkId(String ssid) {
		if (ssid == null) return -1;
		List configs = null;
		try {
			configs = getWifiManager().getConfiguredNetworks();
		} catch (SecurityException e) {
			return -1;
		}
		if (configs == null) return -1;
		for (Iterator it = configs.iterator(); it.hasNext();) {
			WifiConfiguration c = (WifiConfiguration) it.next();
			if (c.SSID != null && ssid.equals(formatSsid(c.SSID))) return c.networkId;
		}
		return -1;
	}

	final void handleConnectivityChange(Intent intent) {
		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
			refreshState();
			markConnected();
		}
	}

	final void startMyFiScan() {
		scheduler.cancel(myFiScanTask);
		scheduler.schedule(myFiScanTask, 5000);
	}

	final void onTargetConnected() {
		autoOff = false;
		reconnectPending = false;
		scheduler.cancel(reconnectTask);
		scheduler.cancel(connectCheckTask);
		logConnector("target connected");
	}

	/**
	 * Marks the AP as reached by this agent, which the handler shows as an auto connect.
	 */
	final void updateConnectedState() {
		refreshState();
		ApCandidate ap = currentAp;
		if (ap != null) {
			ap.wifiConfig = ConnectorState.CONNECTING;
			ap.enabled = true;
		}
	}

	final void clearScanResult() {
		scanHandler.reset();
		scanResults.clear();
	}

	/**
	 * Every result batch updates the per-BSSID histories.
	 */
	final void onScanResults() {
		scheduler.cancel(scanRetryTask);
		List results = null;
		try {
			results = getWifiManager().getScanResults();
		} catch (SecurityException e) {
			logWarning("scan results not readable: " + e);
		}
		scanHandler.setResults(results);
		scanResults.clear();
		if (results == null) return;
		long now = System.currentTimeMillis();
		for (Iterator it = results.iterator(); it.hasNext();) {
			ScanResult r = (ScanResult) it.next();
			if (r.BSSID == null) continue;
			scanResults.put(r.BSSID, r);
			ScanHistory h = (ScanHistory) histories.get(r.BSSID);
			if (h == null) {
				h = new ScanHistory();
				h.session = new ApCandidate();
				h.session.networkId = -1;
				histories.put(r.BSSID, h);
			}
			h.addSample(r);
			h.session.ssid = r.SSID;
			h.session.bssid = r.BSSID;
			h.session.rssi = r.level;
			h.session.channel = r.level;
			h.session.frequency = r.frequency;
			h.session.timestamp = now;
			h.session.security = r.capabilities != null && (r.capabilities.contains("WEP") || r.capabilities.contains("PSK") || r.capabilities.contains("EAP")) ? 1 : 0;
		}
		if (listener != null) listener.showStatus(CarrotEvent.CARROT_SCAN_RESULT, scanHandler.toString(), 0);
	}

	/**
	 * Picks a carrot candidate, or while idle and disconnected connects to or recommends the
	 * strongest configured network.
	 */
	final void processScanResults() {
		ArrayList usable = new ArrayList();
		for (Iterator it = histories.values().iterator(); it.hasNext();) {
			ScanHistory h = (ScanHistory) it.next();
			ApCandidate s = h.session;
			if (!scanResults.containsKey(s.bssid) || s.rssi < s.threshold) continue;
			int networkId = findNetworkId(s.ssid);
			if (networkId < 0) continue;
			s.networkId = networkId;
			usable.add(h);
		}
		// Newest first, then the strongest signal among the newest.
		Collections.sort(usable, comparator);
		ScanHistory best = null;
		for (Iterator it = usable.iterator(); it.hasNext();) {
			ScanHistory h = (ScanHistory) it.next();
			if (best == null || (h.session.timestamp == best.session.timestamp && h.session.rssi > best.session.rssi)) best = h;
		}

		if (carrotRunning && scanning) {
			scanning = false;
			clearScanState(this);
			candidates.clear();
			StringBuilder sb = new StringBuilder();
			for (Iterator it = usable.iterator(); it.hasNext();) {
				ScanHistory h = (ScanHistory) it.next();
				sb.append(h.session.bssid).append('/').append(h.session.rssi).append(' ');
				if (h != best && !isDisabledNetwork(h.session.ssid) && (currentAp == null || !isSameNetwork(currentAp.bssid, h.session.bssid))) {
					candidates.add(h.session);
				}
			}
			if (listener != null) listener.showStatus(CarrotEvent.CARROT_CANDIDATE_LIST, sb.toString(), 0);
			if (best == null) {
				setPhase(CarrotPhase.CARROT_STATE, "후보 없음");
				if (listener != null) listener.showStatus(CarrotEvent.CARROT_STATE, "후보 없음", Color.GREEN);
				stopCarrot("no candidate");
			} else {
				candidateListener.onScanResult(best);
			}
			return;
		}

		if (best == null || carrotRunning || deferred || !connector.isActive() || isConnected2() || !isWifiEnabled() || !connector.isIdle()) return;
		if (isDisabledNetwork(best.session.ssid) || !best.evaluateStability()) return;
		ScanResult target = (ScanResult) scanResults.get(best.session.bssid);
		if (target == null) return;
		if (AgentPrefs.isOptionXC0()) {
			connectToTarget(target);
		} else if (AgentPrefs.isOptionXC3() && !connector.isRecentlyRecommended() && statsRecorder.shouldRecommend(target.SSID)) {
			connector.onRecommendation(target, "scan");
			statsRecorder.markRecommended(target.SSID);
			if (control != null) control.onStatusChanged(target.SSID, target.BSSID);
		}
	}

	// ---- Wi-Fi state

	final void onWifiEnabled() {
		refreshState();
		if (carrotRunning) runCarrotScan();
	}

	final void onWifiDisabled() {
		cancelScan();
		enabledByCarrot = false;
		if (carrotRunning) {
			setPhase(CarrotPhase.CARROT_STATE, "WIFI_GIVENUP");
			if (listener != null) listener.showStatus(CarrotEvent.CARROT_STATE, "WIFI_GIVENUP", Color.GREEN);
			stopCarrot("wifi disabled");
		}
	}

	final void clearConnection() {
		clearPendingTasks(this);
		scheduler.cancel(reconnectTask);
		scheduler.cancel(connectCheckTask);
		selectedCandidate = null;
		ApCandidate ap = currentAp;
		if (ap != null) ap.connected = false;
	}

	final void onWifiOffByAns() {
		autoOff = true;
		logConnector("wifi off by ans");
	}

	/**
	 * A connect by strategy 0 switches Wi-Fi off and on again; this is the "on" half.
	 */
	final void finishWifiOffByAns() {
		if (connector.isWaitingForWifiOff()) {
			connector.setWifiOn();
			getWifiManager().setWifiEnabled(true);
		}
	}

	final void onSupplicantAssociating() {
		reconnectPending = false;
		trace("associating " + connector.describeState());
	}

	/**
	 * Losing the very AP a carrot connect is heading for moves on to the next candidate.
	 */
	final void onWifiDisconnected() {
		ApCandidate ap = currentAp;
		if (ap != null) ap.connected = false;
		selectedCandidate = null;
		stateFlags[1] = false;
		ApCandidate pending = (ApCandidate) pendingCandidate.get();
		if (carrotRunning && pending != null && ap != null && isSameNetwork(ap.bssid, pending.bssid)) {
			scheduler.cancel(resultTask);
			scheduler.schedule(resultTask, 1000);
		}
	}

	final void resetCarrot(long delay, String reason) {
		clearCarrotState();
		if (!isActive()) scheduleScan(this, delay, reason);
	}
}
