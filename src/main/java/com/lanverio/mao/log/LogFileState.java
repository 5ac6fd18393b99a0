/*
 * Settings for one log target, plus its open writer and the running number prefixed to each
 * written line.
 */
package com.lanverio.mao.log;

import java.io.BufferedWriter;

final class LogFileState {
	
	LogTarget target;
	String tag;
	String fileName;
	boolean daily;
	
	BufferedWriter writer;
	int lineCount;
	
	LogFileState(final LogTarget target, final String tag, final String fileName, final boolean daily) {
		
		this.target = target;
		this.tag = tag;
		this.fileName = fileName;
		this.daily = daily;
	}
}
