/*
 * Stand-in for the maker's analytics SDK (com.lanverio.android.apps.analytics), which is not
 * served by any public repository. Written from the callers in the app; it keeps the reports it
 * is given, in order, and sends nothing (the SDK's endpoint is unknown).
 */
package com.lanverio.android.apps.analytics;

/**
 * Overall state of the dispatcher, as AnalyticsTracker.getDispatcherStatus reports it.
 */
public enum DispatcherStatus {
	DISPATCHER_STATUS_SUCCESSED,
	DISPATCHER_STATUS_BUSY,
	DISPATCHER_STATUS_INVALID_IP_ADDRESS,
	DISPATCHER_STATUS_NETWORK_UNAVAILABLE,
	DISPATCHER_STATUS_NO_HITED,
	DISPATCHER_STATUS_NOT_STARTED;
}
