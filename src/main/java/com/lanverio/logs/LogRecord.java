/*
 * An ordered list of key and value fields that LogCache.insert turns into one JSON log row.
 * Duplicate keys are all kept here.
 */
package com.lanverio.logs;

import java.util.ArrayList;

final public class LogRecord {
	private ArrayList values;

	public LogRecord() {
		if (values == null) {
			values = new ArrayList <LogField>();
		}
	}

	public final void clear() {
		values.clear();
	}

	public final ArrayList getValues() {
		return values;
	}

	/**
	 * Appends a pair even if the key is already present.
	 */
	public final void put(final String key, final Object value) {
		LogField data = new LogField(this, key, value);
		values.add(data);
	}

	@Override
	public final String toString() {
		return values.toString();
	}
}
