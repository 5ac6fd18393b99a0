/*
 * Runs one measurement over a connection from the factory. schedule posts StartTask, and the
 * request it starts comes back through onAddress, onResponse and onError, which move the state and
 * fill the shared StateSnapshot. Results reach the listener only through tasks posted to the
 * scheduler: CompleteTask, AuthTask and ExceptionTask, with PeriodicTask reporting progress each
 * second. lastActivityTime ties callbacks to the current request, and isCurrentRequest drops any
 * callback whose origin no longer matches it. disconnect releases the connection and returns the
 * state to IDLE, which also ends the periodic chain.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.content.Context;
import android.net.ConnectivityManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.aat.connection.ConnectionFactory;
import com.lanverio.mao.agent.aat.connection.ConnectionHandler;
import com.lanverio.mao.agent.aat.connection.HostAddress;
import com.lanverio.mao.agent.aat.connection.HttpCoreConnection;
import com.lanverio.mao.agent.aat.connection.RequestSpec;
import com.lanverio.mao.agent.aat.connection.ResponseCallback;
import com.lanverio.mao.agent.aat.connection.ResultListener;
import com.lanverio.mao.agent.aat.connection.StreamResponse;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.exception.ClientException;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.network.NetListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Cocoa application layer session handler
 */
public final class CocoaSession
		implements ResponseCallback, ResultListener {
	ConnectionHandler connection;
	final String logTag = "XCocoa@" + Integer.toHexString(hashCode());
	DownloadState state = DownloadState.IDLE;
	/**
	 * Stamp for the request in flight: StartTask sets it just before connecting, and stopInternal
	 * moves it to the stop time. Volatile, so a write made on one thread is seen by callbacks on
	 * another.
	 */
	volatile long lastActivityTime = 0;
	private Socket socket;
	private long scheduledAt;
	/**
	 * -1 means no start is pending. schedule stores the delay and stopInternal puts -1 back, which
	 * is what isScheduled tests.
	 */
	private long scheduledDelay = -1;
	StateSnapshot info = new StateSnapshot();
	private boolean locked;
	TaskListener listener;
	ConnectionFactory network;
	TaskScheduler scheduler;
	private NamedRunnable startTask = new StartTask(this, "XCocoa:start");
	/**
	 * PeriodicTask reposts this same instance each second, and StartTask cancels it before
	 * starting a new chain.
	 */
	NamedRunnable periodicTask = new PeriodicTask(this,"XCocoa:PERIODIC");
	Context context;
	NetListener wifiHelper;

	public CocoaSession(Context context, TaskScheduler scheduler, ConnectionFactory network,
			NetListener wifiHelper, TaskListener listener) {
		this.context = context;
		this.network = network;
		this.scheduler = scheduler;
		this.wifiHelper = wifiHelper;
		this.listener = listener;
		this.locked = false;
	}

	/**
	 * Arms a start after delay ms. It records the triggers and counters in the snapshot, then
	 * cancels any pending startTask before posting it, so a second call replaces the first. A
	 * count of -99 first resets the snapshot and is stored as -68. errorcount ends up as the num
	 * parameter of the request URL.
	 */
	public final void schedule(long delay, CheckTrigger caller, CheckTrigger lastCaller, int count, int errorcount) {
		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag, "start after " + delay + " " + caller);
		}
		ServiceEventLog.recordSelection(ServiceEvent.COCOA_SCHEDULE, context, delay + " " + caller + " " + count);
		if (count == -99) {
			info.reset();
			count = -68;
		}
		info.trigger = caller;
		info.previousTrigger = lastCaller;
		info.retryCount = 0;
		info.count = 0;
		scheduledDelay = delay;
		scheduledAt = System.currentTimeMillis() + delay;
		info.pageCount = count;
		info.errorCode = errorcount;
		scheduler.cancel(startTask);
		scheduler.postDelayed(startTask, delay);
	}

	public final void stop(String message) {
		stopInternal(message, true);
		ServiceEventLog.recordSelection(ServiceEvent.COCOA_STOP, context, message);
	}

	/**
	 * The callbacks pass false for cancelRequest, so a start already queued by schedule survives
	 * their stop.
	 */
	private void stopInternal(String message, boolean cancelRequest) {
		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag, "stop from " + message);
		}
		lastActivityTime = System.currentTimeMillis();
		scheduledDelay = -1;
		disconnect();
		scheduler.cancel(periodicTask);
		if (cancelRequest) {
			scheduler.cancel(startTask);
		}
	}

	public final long getScheduledDelay() {
		return scheduledDelay;
	}

	public final boolean isScheduled() {
		return scheduledDelay >= 0;
	}

	/**
	 * Relies on the declaration order of DownloadState: any state after DISCONNECTED counts as
	 * running, except COMPLETED.
	 */
	public final boolean isInProgress() {
		return state.ordinal() > DownloadState.DISCONNECTED.ordinal()
				&& state != DownloadState.COMPLETED;
	}
	/**
	 * @return the state
	 */
	public final DownloadState getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	void setState(DownloadState state) {
		if (AgentConfig.isDebug() && this.state != state) {
			AgentLog.logDebug("PROJX", logTag, this.state + "->" + state);
		}
		this.state = state;
		// CONNECTING resets the snapshot and marks startTime, and CONNECTED stores the time taken
		// since then. REQUESTING marks lastTime. DOWNLOADING stores the wait since REQUESTING in
		// endTime and puts the current time in bytesTotal, which PeriodicTask reads as the start
		// of its interval.
		switch (this.state) {
		case CONNECTING: {
			info.reset();
			info.startTime = System.currentTimeMillis();
		} break;
		case CONNECTED: {
			info.firstTime = System.currentTimeMillis() - info.startTime;
		} break;
		case REQUESTING: {
			info.lastTime = System.currentTimeMillis();
		} break;
		case DOWNLOADING: {
			info.bytesTotal = System.currentTimeMillis();
			info.endTime = System.currentTimeMillis() - info.lastTime;
		} break;
		default:
			break;
		}
	}

	/**
	 * When info.connected is set, only the socket is closed. Otherwise an existing connection is
	 * shut down, released and nulled, passing through DISCONNECTED to IDLE. With neither, nothing
	 * happens.
	 */
	final void disconnect() {
		if (info != null && info.connected) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				if (AgentConfig.isDebug()) {
					AgentLog.logInfo("PROJX", logTag, "disconnect IOException: " + e);
				}
			}
		} else if (connection != null) {
			connection.shutdown();
			network.release(connection);
			if (AgentConfig.isDebug()) {
				AgentLog.logDebug("PROJX", logTag, "disconnect " + lastActivityTime
						+ " " + connection + " " + network);
			}
			setState(DownloadState.DISCONNECTED);
			connection = null;
			setState(DownloadState.IDLE);
		}
	}
	/**
	 * convert InetAddress from byte[]
	 */
	static InetAddress toInetAddress(byte[] addr) throws UnknownHostException {
		// A null array gives null, which isValidConnection treats as having no Wi-Fi address.
		// getByAddress throws UnknownHostException for arrays that are not 4 or 16 bytes long.
		return addr != null ? InetAddress.getByAddress(addr) : null;
	}
	/** {@inheritDoc} */
	@Override
	public final void onAddress(HostAddress address, RequestSpec origin) {
		// A cellular check stops after connecting and reports success through onStateUpdated
		// without sending the request. Any other trigger must still be on the Wi-Fi address before
		// the request is submitted.
		if (isCurrentRequest(origin, "onConnected")) {
			setState(DownloadState.CONNECTED);
			if (info.trigger == CheckTrigger.CHECK_CELLULAR) {
				if (listener != null) {
					listener.onStateUpdated(info, true);
				}
			} else {
				try {
					if (!isValidConnection(address)) {
						disconnect();
						reportException("invalid connection");
						return;
					}
				} catch (UnknownHostException e) {
					disconnect();
					reportException(e.toString());
					DebugReporter.reportError("XCocoa",e, 1020206009L);
					return;
				}
				setState(DownloadState.REQUESTING);
				if (connection != null) {
					connection.submit(origin);
				}
			}
		}
	}
	/** {@inheritDoc} */
	@Override
	public final void onResponse(StreamResponse response, 
			RequestSpec origin, HostAddress address) {
		if (isCurrentRequest(origin, "onResponse")) {
			try {
				if (!isValidConnection(address)) {
					disconnect();
					reportException("invalid connection");
					return;
				}
			} catch (UnknownHostException e) {
				disconnect();
				reportException(e.toString());
				DebugReporter.reportError("XCocoa", e, 1020206009L);
				return;
			}
			// A response with no Set-Cookie value containing directsrc is treated as needing
			// authentication.
			Header[] headers = response.getResponse().getHeaders("Set-Cookie");
			boolean found = false;
			for (int i = 0; i < headers.length; ++i) {
				if (headers[i].getValue().contains("directsrc")) {
					found = true;
				}
			}
			if (!found) {
				DebugReporter.reportOnce("onAuth " + address.getHostName() + " \n" +
						HttpCoreConnection.dumpResponse(response.getResponse()),
						false, 0, 1020206002L);
				reportAuth();
				if (isCurrentRequest(origin, "onResponse")) {
					// Stopping moves lastActivityTime, so later callbacks for this request no
					// longer match.
					stopInternal("onAuth", false);
				}
				return;
			}
			try {
				HttpResponse r = response.getResponse();
				switch (r.getStatusLine().getStatusCode()) {
				case 200: {
					setState(DownloadState.DOWNLOADING);
					// Reads in 1024-byte chunks until end of stream, or until the request stops
					// being current, so a stop made elsewhere ends the loop at the next chunk.
					// elapsedTime keeps the running total, and bytesDone keeps the count since
					// PeriodicTask last cleared it.
					byte[] buff = new byte[1024];
					InputStream content = response.getStream();
					while (true) {
						int размер = content.read(buff);
						if (размер < 0 || !isCurrentRequest(origin, "onDownloading")) {
							break;
						}
						info.elapsedTime += размер;
						info.bytesDone += размер;
					}
					if (isCurrentRequest(origin, "onComplete")) {
						// время counts from startTime, which is set at CONNECTING, so connect time
						// is included. bytes*8/(ms*1000) gives Mbit/s: 1,250,000 bytes in 1000 ms
						// gives 10,000,000/1,000,000 = 10.0.
						long время = System.currentTimeMillis() - info.startTime;
						info.averageSpeed = (double) info.elapsedTime * 8
								/ ((double) время * 1000);
						if (AgentConfig.isDebug()) {
							AgentLog.logDebug("PROJX", logTag, "onComplete "
									+ lastActivityTime + " "
									+ String.format("%3.3f", info.averageSpeed) + "/"
									+ info.elapsedTime + "/" + время);
						}
						scheduler.post(new CompleteTask(this, "XCocoa:onSuccess"));
					}
				} break;
				// Any other status is only logged. The finally block still stops the session, and
				// no task reaches the listener.
				default:
					AgentLog.logDebug("PROJX", logTag, HttpCoreConnection.dumpResponse(r));
					break;
				}
			} catch (IllegalStateException e) {
				AgentLog.logException("PROJX", logTag, e);
				if (isCurrentRequest(origin, "IllegalStateException")) {
					reportException(e.toString());
				}
			} catch (IOException e) {
				AgentLog.logException("PROJX", logTag, e);
				if (isCurrentRequest(origin, "IOException")) {
					reportException(e.toString());
				}
			} finally {
				// Stops after success, an I/O error or a non-200 status alike, unless the request
				// was already replaced or stopped.
				if (isCurrentRequest(origin, "onComplete")) {
					stopInternal("onComplete", false);
				}
			}
		}
	}
	/**
	 * redirect 응답(HTTP 30x)이 발생한 경우 호출된다.
	 */
	@Override
	public final void onResponse(HttpResponse response) {
		if (AgentConfig.isDebug()) {
			AgentLog.logError("PROJX", logTag, "redirect: " + response);
		}
	}
	/** {@inheritDoc} */
	@Override
	public final void onError(ClientException e, RequestSpec origin) {
		// UNDEFINED and INTERNAL_ERROR are reported once and otherwise ignored, so the session
		// keeps running. UNEXPECTED_STATUS_CODE, NOT_FOUND and every other status except
		// NEED_AUTHENTICATE end in reportException and a stop.
		if (isCurrentRequest(origin, "onException")) {
			switch (e.getStatus()) {
			case UNDEFINED:
			case INTERNAL_ERROR:
				// skip
				DebugReporter.reportOnce("XCocoa = "+e.getStatus()+", "+info, 
						false, 0, 1020206009L);
				return;
			case UNEXPECTED_STATUS_CODE:
			case NOT_FOUND:
				DebugReporter.reportOnce("XCocoa = "+e.getStatus()+", "+info, 
						false, 0, 1020206009L);
				break;
			case NEED_AUTHENTICATE:
				reportAuth();
				stopInternal("needAuth", false);
				return;
			default:
				break;
			}
			reportException(e.getStatus().name());
			stopInternal("onException", false);
		}
	}

	/**
	 * A callback counts only when its origin's getTimeoutMillis equals lastActivityTime and lies
	 * no more than 10000 ms after now. A value at or before now gives a difference of zero or less
	 * and passes; 10001 ms ahead fails.
	 */
	private boolean isCurrentRequest(RequestSpec origin, String message) {
		boolean currentRequest = false;
		final long now = System.currentTimeMillis();
		if (origin.getTimeoutMillis() != lastActivityTime) {
			if (AgentConfig.isDebug()) {
				AgentLog.logInfo("PROJX", logTag, "discard " + origin.getTimeoutMillis()
						+ " now " + lastActivityTime + " " + message);
			}
		} else {
			currentRequest = origin.getTimeoutMillis() - now <= 10000;
		}
		return currentRequest;
	}
	/**
	 * 연결이 와이파이가 맞는지를 검사한다.
	 */
	private boolean isValidConnection(HostAddress address) throws UnknownHostException {
		// If no Wi-Fi address is known, the check passes. Otherwise the host's address must equal
		// it.
		boolean isWIFI = true;
		byte[] bytes = wifiHelper.getAddress(ConnectivityManager.TYPE_WIFI);
		InetAddress wifiAddr = toInetAddress(bytes);
		if (wifiAddr != null && !wifiAddr.equals(address.getAddress())) {
			if (AgentConfig.isDebug()) {
				AgentLog.logWarning("PROJX", logTag, "request wifi but address is mismatched");
			}
			isWIFI = false;
		}
		return isWIFI;
	}

	private void reportAuth() {
		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag, "onAuth " + info);
		}
		scheduler.post(new AuthTask(this, "XCocoa:onAuth"));
	}

	final void reportException(String message) {
		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag, "onException " + message + " " + info);
		}
		// The EXCEPTION state is set at once, while the listener hears of it only when
		// ExceptionTask runs.
		setState(DownloadState.EXCEPTION);
		scheduler.post(new ExceptionTask(this,"XCocoa:onException"));
	}
	/**
	 * @param locked the locked to set
	 */
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}
}
