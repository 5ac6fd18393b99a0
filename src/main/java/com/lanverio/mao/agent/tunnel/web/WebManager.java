/*
 * Links a local proxy's connection pool and network callbacks to a ProxyController, which it
 * creates in its constructor and keeps for its lifetime. getConnection picks a network mode from
 * the URL or the stored preference, reports content connections and builds the connection; release
 * reports the finished connection. Most DownloadRequest pool methods forward to the controller.
 * Agent and network events are either passed to the controller or turned into status updates for
 * the AgentUpdateListener. start starts the handler before the controller; stop3 stops the
 * controller first and finishes the base stop later on the message queue. Static helpers send log
 * and error reports.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Message;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.AgentEventListener;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.WatchdogHandler;
import com.lanverio.mao.device.UrlUtil;
import com.lanverio.mao.exception.ServerException;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.network.NetCallback;
import com.lanverio.mao.network.NetListener;
import com.lanverio.mao.service.AgentService;

import java.net.InetAddress;

import net.proxy.lib.settings.model.type.ProxySecurity;

public final class WebManager extends WatchdogHandler implements AgentEventListener,
		ConnectionPool, NetCallback {

	public static NetworkMode defaultMode = NetworkMode.ECONOMY;
	private final AgentUpdateListener reporter;
	private NetListener wifiHelper;
	/**
	 * Overwritten on each getConnection call with that call's resolved mode.
	 */
	private NetworkMode networkMode;
	/**
	 * Read and incremented only through nextConnectionCount, under countLock.
	 */
	private volatile long connectionCount;
	private final Object countLock = new Object();
	final ProxyController webConnector;
	/**
	 * The identity hash in hex, e.g. WebManager@1b6d3586, tells instances apart in log lines.
	 */
	final String tag = "WebManager@" + Integer.toHexString(hashCode());

	public WebManager(AgentService app, AgentUpdateListener listener, TaskScheduler sch) {
		super("WebManager", sch);
		// The controller shares this handler's messageQueue and receives this manager in two
		// argument positions.
		webConnector = new ProxyController(app, messageQueue, this, listener, this);
		reporter = listener;
	}

	@Override
	public final void start() {
		if (AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", tag, "start");
		}
		// The base handler starts first, so its queue is running when the controller starts.
		super.start();
		webConnector.start();
	}

	@Override
	public final void stop3() {
		if (AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", tag, "stop");
		}
		webConnector.stop();
		// The last stop step is posted instead of called, so messages already queued are handled
		// before the base handler stops.
		messageQueue.post(new StopWebManagerTask(this, "WebManager"));
	}

	public final void setWifiHelper(NetListener manager) {
		webConnector.applyConfig(manager);
		wifiHelper = manager;
	}

	public final ProxyController getWebConnector() {
		return webConnector;
	}

	@Override
	protected final void onMessage(Message msg) {
		// Each handler message is handed to the controller.
		if (webConnector != null) {
			webConnector.handleMessage(msg);
		}
	}

	@Override
	public final WebConnection getConnection(String proxyUrl, int seq) throws ServerException {
		// The stored preference is the default, and Enum.valueOf throws IllegalArgumentException
		// if it is not an exact constant name. "network" takes priority; "g_network" is read only
		// when "network" is absent. So network=foo&g_network=FAST keeps the preference, while
		// g_network=fast alone gives FAST.
		NetworkMode mode = NetworkMode.valueOf(AgentPrefs.getModeA500());
		final String opt = UrlUtil.getParamIgnoringUrl(proxyUrl, "network");
		if (opt != null) {
			mode = parseNetworkMode(opt, mode);
		} else {
			final String opt2 = UrlUtil.getParamIgnoringUrl(proxyUrl, "g_network");
			if (opt2 != null) {
				mode = parseNetworkMode(opt2, mode);
			}
		}

		networkMode = mode;

		final Types.ServiceType svcType = getServiceType(proxyUrl);
		final Types.MediaType mType = getMediaType(proxyUrl);
		final long open = System.currentTimeMillis();
		final String packageName = UrlUtil.getQueryParam(UrlUtil.parseQuery(proxyUrl), "pkgname");
		// A WEB_CONNECTION status is sent only when both ServiceType and MediaType parse.
		final boolean isContent = (svcType != null && mType != null);
		if (AgentConfig.isDebug()) {
			final String reportMsg = "openConnection: " + open + " " + packageName + " "
					+ mode + " " + svcType + " " + mType + " " + proxyUrl;
			AmsLog.logDebug("PROJX", tag, reportMsg);
			ServiceLog.logDebug("PROJX", tag, reportMsg);
		}
		if (isContent) {
			StatusMessage status = new StatusMessage(MessageType.WEB_CONNECTION);
			status.putSerializable(DataKey.WEB_SERVICE_TYPE_SERIALIZABLE, svcType);
			status.putSerializable(DataKey.WEB_MEDIA_TYPE_SERIALIZABLE, mType);
			status.putLong(DataKey.WEB_TIMESTAMP, open);
			status.putString(DataKey.WEB_PACKAGE, packageName);
			status.putString(DataKey.WEB_URL, proxyUrl);
			reporter.onUpdate(status, 16384, 9216);
		}

		// A SYSTEM connection uses no connection number; every other mode takes the next one.
		if (mode == NetworkMode.SYSTEM) {
			return new WebConnectionAndroid(proxyUrl, open);
		}

		return new WebConnectionApache(svcType, mType, proxyUrl, packageName, mode, seq,
				webConnector, open, nextConnectionCount());
	}

	@Override
	public final void release(WebConnection connection) {
		if (AgentConfig.isDebug()) {
			final String reportMsg = "closeConnection: " + connection;
			AmsLog.logDebug("PROJX", tag, reportMsg);
			ServiceLog.logDebug("PROJX", tag, reportMsg);
		}
		// Only resumable connections are reported.
		if (connection.isResumable()) {
			StatusMessage status = new StatusMessage(MessageType.WEB_CONNECTION_DONE);
			status.putSerializable(DataKey.WEB_SERVICE_TYPE_SERIALIZABLE,
					connection.getServiceType());
			status.putSerializable(DataKey.WEB_MEDIA_TYPE_SERIALIZABLE,
					connection.getMediaType());
			status.putLong(DataKey.WEB_TIMESTAMP, connection.getElapsedTime());
			status.putLong(DataKey.WEB_BYTES_READ, connection.getTotalBytes());
			status.putString(DataKey.WEB_PACKAGE, connection.getPackageName());
			status.putString(DataKey.WEB_URL, connection.getUrl());
			status.putString(DataKey.WEB_CODE, connection.getRetCode());
			status.putString(DataKey.WEB_MESSAGE, connection.getRetMsg());
			status.putString(DataKey.WEB_SONG_EXTENSION, connection.getFileExt());
			// The bit count is narrowed to int, so values above Integer.MAX_VALUE lose their high
			// bits.
			status.putInt(DataKey.WEB_SONG_BITRATE, (int) connection.getFileBits());
			status.putLong(DataKey.WEB_SONG_DURATION, connection.getSongDuration());
			status.putString(DataKey.WEB_SONG_NAME, connection.getSongName());
			status.putString(DataKey.WEB_SONG_ARTIST, connection.getArtistName());
			// On ServerException the status is still sent: if getStatusCode throws, neither
			// response field is set; if readBody throws, the code is set and the message is not.
			try {
				status.putInt(DataKey.WEB_RESPONSE_CODE, connection.getStatusCode());
				status.putString(DataKey.WEB_RESPONSE_MSG, connection.readBody());
			} catch (ServerException e) {
				AmsLog.logException("PROJX", tag, e);
			}
			reporter.onUpdate(status, 16384, 9216);
		}

	}

	/**
	 * The match is exact and case-sensitive; an unknown value is logged and gives null, as a
	 * missing one does.
	 */
	private static Types.ServiceType getServiceType(final String url) {
		final String opt = UrlUtil.getParamIgnoringUrl(url, "ServiceType");
		if (opt != null) {
			try {
				return Types.ServiceType.valueOf(opt);
			} catch (IllegalArgumentException e) {
				AmsLog.logException("PROJX", "WebManager", e);
			}
		}
		return null;
	}

	private static Types.MediaType getMediaType(final String url) {
		final String opt = UrlUtil.getParamIgnoringUrl(url, "MediaType");
		if (opt != null) {
			try {
				return Types.MediaType.valueOf(opt);
			} catch (IllegalArgumentException e) {
				AmsLog.logException("PROJX", "WebManager", e);
			}
		}
		return null;
	}

	/**
	 * Case-insensitive linear search that returns the first match, or def when nothing matches;
	 * "Balance" gives BALANCE.
	 */
	private static NetworkMode parseNetworkMode(final String v, final NetworkMode def) {
		NetworkMode mode = def;
		final NetworkMode[] cs = NetworkMode.values();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i].name().equalsIgnoreCase(v)) {
				mode = cs[i];
				break;
			}
		}
		return mode;
	}

	@Override
	public final void onNetworkEvent(int type, boolean connected, Intent intent) {
		// Negative event types are dropped.
		if (webConnector != null && type >= 0) {
			webConnector.onNetworkChanged(type, connected, intent);
		}
	}

	/**
	 * AgentEventListener implementation.
	 */
	@Override
	public final void onEvent(AgentContext cb) {
		// Overlay callbacks are queued onto the message queue, while score and Wi-Fi usage events
		// go to the controller on the caller's thread. An event without its key is ignored.
		switch (cb.getType()) {
		case X_OVERLAY_CALLBACK:
			messageQueue.post(new OverlayCallbackTask(this, cb));
			break;
		case X_COCOA:
			if (webConnector != null && cb.hasValue(DataKey.X_COCOA_SCORE)) {
				webConnector.onScoreChanged(cb.getInt(DataKey.X_COCOA_SCORE, -1));
			}
			break;
		case WIFI_USAGE_MODE:
			if (webConnector != null && cb.hasValue(DataKey.WIFI_ONLY_AP)) {
				webConnector.setAutoBoost(cb.getBoolean(DataKey.WIFI_ONLY_AP));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final DownloadRequest findContent(String request, int seq) {
		// Each request gets the next connection number and the stored preference mode, and the
		// controller processes it before it is returned.
		DownloadRequest buffer = null;
		if (webConnector != null) {
			buffer = new DownloadRequest(webConnector, nextConnectionCount(), request,
					NetworkMode.valueOf(AgentPrefs.getModeA500()), seq, false, 0, null, null);
			webConnector.processSafely(buffer);
		}
		return buffer;
	}

	@Override
	public final void remove(final DownloadRequest cb) {
		if (webConnector != null && cb != null) {
			webConnector.connectRequest(cb);
		}
	}

	@Override
	public final boolean contains(final DownloadRequest cb) {
		return webConnector != null ? webConnector.routeRequest(cb) : true;
	}

	@Override
	public final void setState(final DownloadRequest cb, final ItemState state) {
		if (webConnector != null) {
			webConnector.transitionState(cb, state);
		}
	}

	@Override
	public final void add(final DownloadRequest cb) {
		if (webConnector != null) {
			webConnector.boostRequest(cb);
		}
	}

	@Override
	public final boolean isConnected() {
		return webConnector != null ? webConnector.isRouteReadyState() : false;
	}

	@Override
	public final InetAddress getAddress(int id) {
		return webConnector != null ? webConnector.getLocalAddress(id) : null;
	}

	@Override
	public final boolean isReady() {
		boolean enabled = false;
		if (webConnector != null) {
			enabled = ProxyController.isDisabled();
		}
		return enabled;
	}

	@Override
	public final void reset() {
		if (webConnector != null) {
			ProxyController.noop();
		}
	}

	/**
	 * @param msg
	 *            the reporting message.
	 */
	public static void log(String msg) {
		if (AgentConfig.isDebug()) {
			AmsLog.logError("PROJX", "WebManager", msg);
		}
		DebugReporter.report("AMSX:" + msg);
	}

	/**
	 * @param tag
	 *            the class tag.
	 * @param e
	 *            the exception.
	 * @param forceMode
	 *            passed on to the reporter.
	 */
	public static void logError(String tag, Throwable e, boolean forceMode) {
		if (AgentConfig.isDebug()) {
			AmsLog.logException("PROJX", tag, e);
		}

		// The report holds the tag and the stack trace and is sent in every build.
		DebugReporter.reportOnce(Logger.formatWithStackTrace("AMSX:" + tag, e),
				forceMode, 60000, 999L);
	}

	/**
	 * Report proxy error.
	 *
	 * @param request
	 *            the original request.
	 * @param desc
	 *            the reporting message.
	 * @param level
	 *            the error type, from 0 to 999.
	 * @param value
	 *            the sub-type of the reporting type.
	 */
	public static void reportError(DownloadRequest request, String desc, int level, int value) {
		reportErrorStatus(request, desc, level, value, true);
	}

	/**
	 * Report proxy error.
	 *
	 * @param request
	 *            the original request.
	 * @param desc
	 *            the reporting message.
	 * @param level
	 *            the error type, from 0 to 999.
	 * @param value
	 *            the sub-type of the reporting type.
	 * @param value2
	 *            reported as 1 if true, otherwise as -1.
	 */
	public static void reportErrorStatus(final DownloadRequest request, final String desc,
			final int level, final int value, final boolean value2) {
		// A null request, or a level outside 0 to 999 such as 1000, is only logged and no report
		// is sent.
		if ((request == null || ((level < 0) || (999 < level)))) {
			AmsLog.logError("PROJX", "WebManager", " Illegal argument error! +request:"
					+ request + ", errorType:" + level);
			return;
		}

		String appName = "NULL";
		String appVersion = "NULL";
		String reqBrowser = "http";
		// A request with no method is reported as https with app fields NA, and its headers are
		// not read.
		if (request.hasNoMethod()) {
			reqBrowser = "https";
			appName = "NA";
			appVersion = "NA";
		} else {
			if (request.getRequest() != null) {
				if (request.getRequest().getFirstHeader("User-Agent") == null) {
					appName = "NA";
					appVersion = "NA";
				} else {
					final String originalUA = request.getRequest().getFirstHeader("User-Agent")
							.getValue();
					String userAgent = UrlUtil.extractUserAgent(originalUA);
					if (userAgent != null) {
						// The first "/" token is the app name and the second is the version, so
						// Foo/2.1/x gives Foo and 2.1, and Foo alone gives Foo and UNKNOWN.
						final String[] tokens = userAgent.split("\\/");
						if (1 < tokens.length) {
							appName = tokens[0];
							appVersion = tokens[1];
						} else {
							appName = tokens[0];
							appVersion = "UNKNOWN";
						}
					} else {
						appName = "UNKNOWN";
						appVersion = "UNKNOWN";
						// The raw header is sent so the value that could not be parsed can be
						// seen.
						DebugReporter.report("UserAgent unknown. Ori UA:" + originalUA);
					}
				}
			} else {
				appName = "NA";
				appVersion = "NA";
			}
		}
		String host = "NULL";
		String telecom = "NULL";
		final String origUrl = request.getUrl();
		if (origUrl != null) {
			// The extracted domain becomes the telecom field; the host name is looked up only when
			// that domain equals "http_ip_address".
			final String url = UrlUtil.extractDomain(origUrl);
			if (url == null) {
				telecom = "UNKNOWN";
			} else {
				telecom = url;
				if (url.equals("http_ip_address")) {
					if (request.getHost() != null) {
						host = request.getHost().getHostName();
					} else {
						host = "NA";
					}
				}
			}
		} else {
			telecom = "NA";
		}

		// error type 2 reports the value in its own field instead of as the sub-type
		final int naturalNum = (level == 2 ? value : 0);
		// Level 2 with value 5 gives naturalNum 5 and subType 0; level 3 with value 5 gives 0 and
		// 5.
		final int subType = (level == 2 ? 0 : value);
		String serverName = request.getMethod() != null ? request.getMethod().name() : "NA";
		if (serverName == null) {
			serverName = "NULL";
		}
		// value2 is sent as 1 or -1, and the last argument adds the level to a base, so level 7
		// gives 1020110007.
		DebugReporter.reportDebug(desc, level, subType, value2 ? 1 : -1, telecom, appName,
				appVersion, reqBrowser, naturalNum, serverName, host, 1020110000L + level);
	}

	@Override
	public final void onNetworkEvent(StatusMessage status, int flags) {
		if (status != null) {
			String ssid = null;
			String bssid = null;
			// Only flags equal to 1 fill in the Wi-Fi fields; any other value sets the connected
			// flag to 0 and all three strings to empty.
			if (flags == 1) {
				status.putInt(DataKey.X_NETWORK_WIFI_CONNECTED_INT, 1);

				// With a boost manager the security string is set only when the security type is
				// non-null; with no connector or boost manager it is set to empty.
				if (webConnector != null && webConnector.getBoostManager() != null) {
					final ProxySecurity sInfoProxy = webConnector.getBoostManager().getSecurityType();
					if (sInfoProxy != null) {
						final String secVal = (sInfoProxy.toString() != null) ? sInfoProxy
								.toString() : "";
						status.putString(
								DataKey.X_NETWORK_WIFI_PROXY_SECURITY_STRING, secVal);
					}
				} else {
					status.putString(DataKey.X_NETWORK_WIFI_PROXY_SECURITY_STRING, "");
				}

				WifiInfo wifiInfo = null;
				if (wifiHelper != null && wifiHelper.getWifiManager() != null) {
					wifiInfo = wifiHelper.getWifiManager().getConnectionInfo();
				}
				// SSID and BSSID are added only when the Wi-Fi manager returns connection info.
				if (wifiInfo != null) {
					ssid = wifiInfo.getSSID();
					bssid = wifiInfo.getBSSID();
					status.putString(DataKey.X_NETWORK_WIFI_SSID_STRING, ssid);
					status.putString(DataKey.X_NETWORK_WIFI_BSSID_STRING, bssid);
				}
			} else {
				status.putInt(DataKey.X_NETWORK_WIFI_CONNECTED_INT, 0);
				status.putString(DataKey.X_NETWORK_WIFI_PROXY_SECURITY_STRING, "");
				status.putString(DataKey.X_NETWORK_WIFI_SSID_STRING, "");
				status.putString(DataKey.X_NETWORK_WIFI_BSSID_STRING, "");
			}

			// X_REPORT statuses are sent with 65536 as the last argument and all other types with
			// 0.
			int reportingType = 0;
			switch (status.getType()) {
			case X_REPORT:
				reportingType = 65536;
				break;
			default:
				break;
			}
			reporter.onUpdate(status, 16384, reportingType);
		}
	}

	@Override
	public final int size() {
		// Returns 1 when isAvailable(1) holds, otherwise 0 when isAvailableOrForced(0, true)
		// holds, and -1 in every other case, including when no helper is set.
		if (wifiHelper != null) {
			if (wifiHelper.isAvailable(1)) {
				return 1;
			} else if (wifiHelper.isAvailableOrForced(0, true)) {
				return 0;
			}
		}
		return -1;
	}

	@Override
	public final void setBusy(final DownloadRequest cb, boolean state) {
		if (webConnector != null) {
			webConnector.addToFailList(cb, state);
		}
	}

	/**
	 * Lets StopWebManagerTask reach the base stop3, which this class's own stop3 override hides.
	 */
	final void stopBase() {
		super.stop3();
	}

	/**
	 * Pre-increment under a lock, so the first call returns 1 and concurrent callers never get the
	 * same number. Connections and download requests draw from this one counter.
	 */
	private long nextConnectionCount() {
		synchronized (countLock) {
			return ++connectionCount;
		}
	}
}
