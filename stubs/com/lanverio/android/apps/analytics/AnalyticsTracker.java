/*
 * Stand-in for the maker's analytics SDK (com.lanverio.android.apps.analytics), which is not
 * served by any public repository. Written from the callers in the app; it keeps the reports it
 * is given, in order, and sends nothing (the SDK's endpoint is unknown).
 */
package com.lanverio.android.apps.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Process-wide tracker. Reports added with addReport are held by its Dispatcher, in order; the
 * returned id is the report's position (0 for the first).
 */
public final class AnalyticsTracker {

	private static AnalyticsTracker instance;

	private final Dispatcher dispatcher = new Dispatcher();
	private Context context;
	private boolean started;

	private AnalyticsTracker() {
	}

	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public synchronized void setContext(Context context) {
		this.context = context != null ? context.getApplicationContext() : null;
	}

	public synchronized void start() {
		started = true;
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public String getVersion() {
		return "standin-1";
	}

	public long addReport(String key, Object report) {
		return dispatcher.add(key, report);
	}

	public long addReport(ReportType type, SetupEvent event) {
		return dispatcher.add(type.name(), event);
	}

	public long addReport(ReportType type, Object report) {
		return dispatcher.add(type.name(), report);
	}

	public Dispatcher getDispatcher() {
		return dispatcher;
	}

	/**
	 * NOT_STARTED before start, NO_HITED while nothing is held, NETWORK_UNAVAILABLE without an
	 * active network, BUSY while held reports wait and SUCCESSED when none waits.
	 */
	public synchronized DispatcherStatus getDispatcherStatus() {
		if (!started) {
			return DispatcherStatus.DISPATCHER_STATUS_NOT_STARTED;
		}
		if (dispatcher.size() == 0) {
			return DispatcherStatus.DISPATCHER_STATUS_NO_HITED;
		}
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
			if (info == null || !info.isConnected()) {
				return DispatcherStatus.DISPATCHER_STATUS_NETWORK_UNAVAILABLE;
			}
		}
		return dispatcher.countPending() > 0 ? DispatcherStatus.DISPATCHER_STATUS_BUSY : DispatcherStatus.DISPATCHER_STATUS_SUCCESSED;
	}
}
