/*
 * A single key and value pair, tied to the record that created it.
 */
package com.lanverio.logs;

final public class LogField {
	final LogRecord record;
	public Object value;
	public String key;

	public LogField(final LogRecord record, final String key, final Object value) {
		this.record = record;
		this.key = key;
		this.value = value;
	}
}
