/*
 * Opens the writer for one log target on the logger queue, and does nothing when storage is
 * unmounted or no path is available. Daily files open in append mode, so a day's file accumulates
 * across restarts. Other files are first renamed to their .bak name and then recreated empty.
 */
package com.lanverio.mao.log;

import android.util.Log;

import com.lanverio.app.base.NamedRunnable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class OpenFileTask extends NamedRunnable {
	
	final LogTarget type;

	OpenFileTask(final String name, LogTarget type) {
		super(name);
		this.type = type;
	}

	@Override
	protected final void execute() {
		
		try {
			if (Logger.isStorageMounted()) {
				LogFileState logFile = Logger.logFiles[this.type.ordinal()];
				
				final String logPath = Logger.buildLogFilePath(Logger.appContext, logFile.target, false);
				if (logPath != null) {
					
					if (!logFile.daily) {
						String dstPath = Logger.buildLogFilePath(Logger.appContext, logFile.target, true);
						// Storage is checked again before the rename, as it may have been
						// unmounted since the first check.
						if (Logger.isStorageMounted()) {
							File f = new File(logPath);
							if (f.exists()) {
								f.renameTo(new File(dstPath));
							}
						}
					}

					logFile.writer = new BufferedWriter(new FileWriter(logPath, logFile.daily));
					// Line numbers restart at 0 for each opened file, even when appending to an
					// existing daily file.
					logFile.lineCount = 0;
					Log.i("MAO", "APLog " + logFile.writer + " " + logPath);
				}
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
