/*
 * Stand-in for the maker's analytics SDK (com.lanverio.android.apps.analytics), which is not
 * served by any public repository. Written from the callers in the app; it keeps the reports it
 * is given, in order, and sends nothing (the SDK's endpoint is unknown).
 */
package com.lanverio.android.apps.analytics;

/**
 * One report held by the tracker: its label (the key or the report type name), the time it was
 * added, its state and the report object itself.
 */
public final class DispatchRecord {
	public final long id;
	public final String label;
	public final long time;
	public DispatchState state;
	public final Object report;

	DispatchRecord(long id, String label, long time, Object report) {
		this.id = id;
		this.label = label;
		this.time = time;
		this.report = report;
		this.state = DispatchState.DISPATCH_PENDING;
	}
}
