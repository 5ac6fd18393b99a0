/*
 * Tracks one Wi-Fi connection attempt as a state machine over ConnectorState, together with
 * timestamps and counters that pace retries, recommendations and notices. Callers drive it with
 * events. onStart and onReadConfiguration leave READING_CONFIGURATION, and onRecommendation parks
 * a candidate while waiting for the user. connectWithStrategy or connectCurrent start a
 * connection, optionally through a Wi-Fi off/on cycle that onWifiOff and onWifiOn advance. cancel,
 * onConnected, the user on/off handlers and a timed-out isConnectingInTime return to IDLE. All
 * timing uses System.currentTimeMillis, and none of the methods are synchronized.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.ScanResult;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;

import java.util.Calendar;

public final class WifiConnector {
	private static long defaultTimeoutMs;

	static {
		defaultTimeoutMs = 240000;
	}

	private final String logTag;
	/**
	 * Written only by the constructor and changeState, which logs every transition in debug
	 * builds.
	 */
	private ConnectorState state;

	/**
	 * Reset to 0 by beginConnection, cancel and onConnected, and raised by attemptsExceeded;
	 * beginConnection refuses once it is above 3.
	 */
	int attemptCount = 0;
	private ScanResult targetResult = null;
	long connectStartTime = 0;
	long candidateSetTime = 0;
	/**
	 * Set together with wifiOn by onStart and by Wi-Fi events that arrive outside an off/on wait;
	 * setWifiOn and setWifiOff change only wifiOn.
	 */
	private boolean initWifiOn = false;
	boolean scanEnabled = true;
	long stateStartTime = 0;
	private String lastSource = "INITIAL";
	long lastRecommendTime = 0;
	boolean pending = false;
	private long userOffTime = 0;
	private int retryCount = 0;
	int failureCount = 0;
	private boolean recommendPaused = false;
	/**
	 * The default of -1 is below any elapsed time, including the 0 returned for a different
	 * source, so until markStateChange sets it the failure backoff in getRetryDelay always
	 * applies.
	 */
	private long thresholdMs = -1;
	private boolean started = false;
	private boolean suppressed = false;
	private boolean wifiOn;
	private long lastNoticeTime = 0;
	private long lastEventTime = -1;
	private long waitTimeoutMs; // 20000으로 초기화

	public WifiConnector() {
		// The hex identity hash tells instances apart in the log.
		logTag = "XWifiConnector@" + (Integer.toHexString(hashCode()));
		state = ConnectorState.READING_CONFIGURATION;
		waitTimeoutMs = 20000;
		stateStartTime = System.currentTimeMillis();
	}

	public final boolean isStarted() {
		return started;
	}

	/**
	 * Reuses the candidate last stored by onRecommendation or beginConnection; returns false when
	 * none is held.
	 */
	public final boolean connectCurrent(int strategy, String reason) {
		boolean ret = false;
		if (targetResult == null) {
			ret = false;
		} else {
			ret = connectWithStrategy(targetResult, strategy, reason);
		}
		return ret;
	}

	/**
	 * Returns false while configuration is still being read or when attemptCount is above 3.
	 * Outside CONNECTING it enters CONNECTING, clears attemptCount, stores the result and starts
	 * the 40 s clock that isConnectingInTime checks. Inside CONNECTING it keeps the existing
	 * target and clock, and accepts a null result or one with the same BSSID.
	 */
	public final boolean beginConnection(ScanResult result, String reason) {
		// 접속을 시작하는 부분
		// 접속 시도횟수를 4개로 제한한다.
		boolean bOnStart = true;
		if ((attemptCount > 3) || (state == ConnectorState.READING_CONFIGURATION)) {
			bOnStart = false;
		} else {
			if (state != ConnectorState.CONNECTING) {
				changeState(ConnectorState.CONNECTING, "onStartConnection " + reason);
				attemptCount = 0;
				targetResult = result;
				connectStartTime = System.currentTimeMillis();
			} else {
				if (result != null && !targetResult.BSSID.equals(result.BSSID)) {
					bOnStart = false;
				}
			}
		}
		return bOnStart;
	}

	private void changeState(ConnectorState state, String reason) {
		String origState = "FROM " + this.state.toString() + " TO ";
		this.state = state;
		String newState = origState + this.state.toString() + " BY " + reason;
		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag,
					"WIFIONLOG CHANGE STATE " + newState + (initWifiOn ? "INITWIFI:ON" : "INITWiFi:OFF"));
		}
	}

	/**
	 * beginConnection first moves to CONNECTING, then strategy 0 waits for Wi-Fi to go off and
	 * strategies 1 and 2 wait for it to come on; any other value stays in CONNECTING.
	 */
	public final boolean connectWithStrategy(ScanResult result, int strategy, String debugMessage) {
		boolean onBeginConnection = beginConnection(result, debugMessage);

		if (onBeginConnection == true) {
			switch (strategy) {
			case 0:
				changeState(ConnectorState.WAITING_FOR_WIFI_OFF, "onStartConnection4 " + debugMessage);
				break;
			case 1:
				changeState(ConnectorState.WAITING_FOR_WIFI_ON, "onStartConnection4 " + debugMessage);
				break;
			case 2:
				changeState(ConnectorState.WAITING_FOR_WIFI_ON, "onStartConnection4 " + debugMessage);
				break;
			}
		}
		return onBeginConnection;
	}

	public final boolean isWaitingForWifiOff() {
		return ((state == ConnectorState.WAITING_FOR_WIFI_OFF) == true);
	}

	/**
	 * During a wait this only advances the state and leaves the wifiOn flags alone; otherwise it
	 * records Wi-Fi as off.
	 */
	public final void onWifiOff(String reason) {
		if (state == ConnectorState.WAITING_FOR_WIFI_OFF) {
			changeState(ConnectorState.WAITING_FOR_WIFI_ON, "onWifiOff " + reason);
		} else {
			if (wifiOn == true) {
				initWifiOn = false;
				wifiOn = false;
			}
		}
	}

	public final boolean isWaitingForWifiOn() {
		return ((state == ConnectorState.WAITING_FOR_WIFI_ON) == true);
	}

	/**
	 * Ends the off/on cycle back in CONNECTING; connectStartTime is not reset, so the 40 s window
	 * still counts from beginConnection.
	 */
	public final void onWifiOn(String reason) {
		if (state == ConnectorState.WAITING_FOR_WIFI_ON) {
			changeState(ConnectorState.CONNECTING, "onWifiOn " + reason);
		} else {
			if (wifiOn != true) {
				initWifiOn = true;
				wifiOn = true;
			}
		}
	}

	/**
	 * Increments before comparing, so after a reset calls one to five return false and the sixth
	 * returns true.
	 */
	public final boolean attemptsExceeded() {
		// 접속 시도 가능 횟수를 넘었는 지 반환한다.
		attemptCount++;
		return ((attemptCount <= 5) == false);
	}

	public final ConnectorState getState() {
		return state;
	}

	/**
	 * Has a side effect: once more than 40000 ms have passed since connectStartTime it cancels to
	 * IDLE. For example, started at t and checked at t+40001, it goes to IDLE and returns false.
	 * In other states it returns false without cancelling.
	 */
	public final boolean isConnectingInTime() {
		boolean connectingInTime = (state == ConnectorState.CONNECTING
				&& System.currentTimeMillis() - connectStartTime <= 40000);
		if (state == ConnectorState.CONNECTING && connectingInTime == false) {
			// timeout이 발생한 경우 연결중단을 시도한다.
			cancel("time out ISCONNECTING ");
		}

		return connectingInTime;
	}

	public final boolean isWaitingForUserResponse() {
		return ((state == ConnectorState.WAITING_FOR_USER_RESPONSE) == true);
	}

	public final boolean isIdle() {
		return ((state == ConnectorState.IDLE) == true);
	}

	/**
	 * Clears attemptCount even when already IDLE; the stored target is kept.
	 */
	public final void cancel(String reason) {
		attemptCount = 0;
		if ((state != ConnectorState.IDLE) == true) {
			changeState(ConnectorState.IDLE, "cancel " + reason);
		}
	}

	public final ScanResult getTargetResult() {
		return targetResult;
	}

	/**
	 * Overrides any current state, including CONNECTING, and stamps both the recommendation time
	 * and the candidate time.
	 */
	public final void onRecommendation(ScanResult result, String reason) {
		lastRecommendTime = System.currentTimeMillis();
		changeState(ConnectorState.WAITING_FOR_USER_RESPONSE, "onRecommendation " + reason);
		targetResult = result;
		candidateSetTime = System.currentTimeMillis();
	}

	public final void onConnected(String reason) {
		if ((state != ConnectorState.IDLE) == true) {
			changeState(ConnectorState.IDLE, "onConnected " + reason);
		}
		attemptCount = 0;
	}

	/**
	 * Strategies 0 to 2 go back to READING_CONFIGURATION with both Wi-Fi flags cleared. Strategy 3
	 * goes to IDLE and falls through to mark Wi-Fi on. Any other value only marks Wi-Fi on and
	 * leaves the state unchanged.
	 */
	public final void onStart(int strategy, String reason) {
		started = true;
		switch (strategy) {
		case 0:
		case 1:
		case 2:
			initWifiOn = false;
			wifiOn = false;
			changeState(ConnectorState.READING_CONFIGURATION, "onStart " + reason);
			break;
		case 3:
			changeState(ConnectorState.IDLE, "onStart " + reason);
			// falls through
		default:
			initWifiOn = true;
			wifiOn = true;
		}
	}

	public final boolean isInitWifiOn() {
		return initWifiOn;
	}

	public final void disableScan() {
		scanEnabled = false;
	}

	public final void enableScan() {
		scanEnabled = true;
	}

	/**
	 * Sets the same flag as enableScan.
	 */
	public final void resumeScan() {
		scanEnabled = true;
	}

	public final boolean isScanEnabled() {
		return scanEnabled;
	}

	public final boolean isReadingConfiguration() {
		return ((state == ConnectorState.READING_CONFIGURATION) == true);
	}

	/**
	 * Also restarts the retry budget that canRetry checks.
	 */
	public final void onReadConfiguration(String reason) {
		changeState(ConnectorState.IDLE, "onReadConfiguration " + reason);
		retryCount = 0;
	}

	/**
	 * Builds a compact status string, for example IDLE(ST).IWF:1+AON.SON.+ for a started, idle
	 * connector with Wi-Fi and scanning on.
	 */
	public final String describeState() {
		return state.toString() + "(" + ((started == true) ? "ST" : "NS") + ")." + "IWF:" + ((((initWifiOn) == true) ? "1" : "0")) + "+"
				+ (((wifiOn) == true) ? "AON." : "AOF.") + (((scanEnabled) == true) ? "SON." : "SOF.") + "+";
	}

	public static boolean isTestMode() {
		return false;
	}

	/**
	 * Restarts the elapsed-time clock for source and clears failureCount; getRetryDelay then
	 * compares that elapsed time with thresholdMs.
	 */
	public final void markStateChange(String source, boolean recommendPaused, long thresholdMs) {
		this.stateStartTime = System.currentTimeMillis();
		lastSource = source;
		failureCount = 0;
		this.recommendPaused = recommendPaused;
		this.thresholdMs = thresholdMs;
	}

	public final boolean isRecommendPaused() {
		return ((recommendPaused == true) ? true : false);
	}

	public final boolean isWifiOff() {
		return ((wifiOn == true) == false);
	}

	public final boolean isWifiOn() {
		return ((wifiOn == true) ? true : false);
	}

	/**
	 * The time is always recorded, but the state changes only after onStart has run.
	 */
	public final void onUserOff() {
		userOffTime = System.currentTimeMillis();
		if (started == true) {
			changeState(ConnectorState.IDLE, "onUserOff");
		}
	}

	/**
	 * Drops the stored candidate, so connectCurrent returns false until a new one is set.
	 */
	public final void onUserOn() {
		userOffTime = 0;
		changeState(ConnectorState.IDLE, "(ON User On)");
		targetResult = null;
	}

	/**
	 * Compares only DAY_OF_MONTH, so an off time on the 3rd of one month also counts as today on
	 * the 3rd of another month. A zero userOffTime always gives false.
	 */
	public final boolean isUserOffToday() {
		boolean userOffToday = false;

		if (userOffTime > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int today = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.setTimeInMillis(userOffTime);
			int previousDay = calendar.get(Calendar.DAY_OF_MONTH);
			if (today == previousDay) {
				userOffToday = true;
			} else {
				userOffToday = false;
			}
		}

		return userOffToday;
	}

	/**
	 * With lastRecommendTime still 0 the difference is the full clock value, so this is false
	 * until a recommendation is marked.
	 */
	public final boolean isRecentlyRecommended() {
		// 15분 = 15분 * 60초 * 1000밀리세컨드
		return (System.currentTimeMillis() - lastRecommendTime < ((15 * 60) * 1000)) ? true : false;
	}

	public final void incrementRetry() {
		++retryCount;
	}

	/**
	 * Allows two retries: counts 0 and 1 give true, and 2 gives false.
	 */
	public final boolean canRetry() {
		return ((retryCount < 2) ? true : false);
	}

	public final long getRetryDelay() {
		// The delay is 15 s when paused and 75 s otherwise, or 30 s while waiting on the user.
		// After more than 5 failures it is multiplied by 4, for example 75 s becomes 300 s.
		// That happens only once the current source has run longer than thresholdMs.
		long ret = 15 * (((recommendPaused) ? 1 : 5)) * 1000;
		if (isWaitingForUserResponse()) {
			ret = 30000;
			failureCount = 0;
		} else {
			if (failureCount > 5) {
				// With the default thresholdMs of -1, seven failures while not paused give 75000 ×
				// 4 = 300000 ms.
				if (thresholdMs < getElapsedTime(lastSource)) {
					ret *= 4;
				}
			}
		}
		return ret;
	}

	public final void incrementFailures() {
		++failureCount;
	}

	public final void resetFailures() {
		failureCount = 0;
	}

	public final void setWifiOff() {
		wifiOn = false;
	}

	public final void setWifiOn() {
		wifiOn = true;
	}

	public final long getElapsedTime(String index) {
		// Returns the time since the last markStateChange when index equals lastSource. Otherwise
		// it returns 0.
		return ((index.equals(lastSource)) ? System.currentTimeMillis() - stateStartTime : 0);
	}

	public final void suppress() {
		suppressed = true;
	}

	/**
	 * The inverse of the flag set by suppress and cleared by unsuppress.
	 */
	public final boolean isActive() {
		return ((suppressed == true) == false);
	}

	public final void unsuppress() {
		suppressed = false;
	}

	/**
	 * True within 50 s of markNotice; with lastNoticeTime still 0 it is false.
	 */
	public final boolean isNoticeRecent() {
		return ((System.currentTimeMillis() - lastNoticeTime < 50000) ? true : false);
	}

	public final void markNotice() {
		lastNoticeTime = System.currentTimeMillis();
	}

	public final void clearUserOffTime() {
		userOffTime = 0;
	}

	/**
	 * Updates only the recommendation time; the candidate and state are left as they are.
	 */
	public final void markRecommendTime() {
		lastRecommendTime = System.currentTimeMillis();
	}
}
