/*
 * Stand-in for the maker's analytics SDK (com.lanverio.android.apps.analytics), which is not
 * served by any public repository. Written from the callers in the app; it keeps the reports it
 * is given, in order, and sends nothing (the SDK's endpoint is unknown).
 */
package com.lanverio.android.apps.analytics;

/**
 * Envelope of a debug report handed to the tracker: the report object and the time the envelope
 * was made. Serialized as JSON by the app's logging.
 */
public final class ShipdockDebugReport {

	private final Object report;
	private final long createdAt;

	public ShipdockDebugReport(Object report) {
		this.report = report;
		this.createdAt = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return createdAt + "," + report;
	}
}
