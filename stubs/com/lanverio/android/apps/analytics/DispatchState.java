/*
 * Stand-in for the maker's analytics SDK (com.lanverio.android.apps.analytics), which is not
 * served by any public repository. Written from the callers in the app; it keeps the reports it
 * is given, in order, and sends nothing (the SDK's endpoint is unknown).
 */
package com.lanverio.android.apps.analytics;

/**
 * State of one held report. This stand-in never sends, so its records stay DISPATCH_PENDING.
 */
public enum DispatchState {
	DISPATCH_PENDING, DISPATCH_COMPLETED;
}
