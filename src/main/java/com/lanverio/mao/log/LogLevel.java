/*
 * Ordered by rising verbosity; Logger compares ordinals against its configured minimum.
 */
package com.lanverio.mao.log;

public enum LogLevel {
	NONE,
	ERROR,
	WARNING,
	INFO,
	DEBUG,
	VERBOSE
}
