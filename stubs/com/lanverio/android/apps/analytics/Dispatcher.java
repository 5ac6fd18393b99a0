/*
 * Stand-in for the maker's analytics SDK (com.lanverio.android.apps.analytics), which is not
 * served by any public repository. Written from the callers in the app; it keeps the reports it
 * is given, in order, and sends nothing (the SDK's endpoint is unknown).
 */
package com.lanverio.android.apps.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the reports of the tracker in the order they were added.
 */
public final class Dispatcher {

	private final List<DispatchRecord> records = new ArrayList<DispatchRecord>();
	private long nextId = 0;

	synchronized long add(String label, Object report) {
		DispatchRecord record = new DispatchRecord(nextId++, label, System.currentTimeMillis(), report);
		records.add(record);
		return record.id;
	}

	/**
	 * A copy of the held records, oldest first.
	 */
	public synchronized DispatchRecord[] getRecords() {
		return records.toArray(new DispatchRecord[records.size()]);
	}

	synchronized int countPending() {
		int count = 0;
		for (DispatchRecord record : records) {
			if (record.state != DispatchState.DISPATCH_COMPLETED) {
				count++;
			}
		}
		return count;
	}

	synchronized int size() {
		return records.size();
	}
}
