/*
 * Closes one target's log file on the logger queue and clears its writer, so later lines for that
 * target are dropped until the file is reopened.
 */
package com.lanverio.mao.log;

import com.lanverio.app.base.NamedRunnable;

import java.io.IOException;

final class CloseFileTask extends NamedRunnable {

	final LogTarget target;

	CloseFileTask(String name, LogTarget target) {
		super(name);
		this.target = target;
	}

	@Override
	protected final void execute() {
		
		try {
			LogFileState logFile = Logger.logFiles[this.target.ordinal()];
			if (logFile.writer != null) {
				logFile.writer.close();
				logFile.writer = null;
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
