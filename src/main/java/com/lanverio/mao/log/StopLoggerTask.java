/*
 * Runs on the logger queue to shut logging down: it clears the enabled flag, stops the queue,
 * writes a final line to the debug file, and closes every writer.
 */
package com.lanverio.mao.log;

import android.util.Log;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.DateUtil;

import java.io.BufferedWriter;
import java.io.IOException;

final class StopLoggerTask extends NamedRunnable {

	StopLoggerTask(final String name) {
		super(name);
	}

	@Override
	protected final void execute() {
		
		// Cleared first, so emit calls racing the shutdown stop posting tasks to the stopping
		// queue.
		Logger.enabled = false;
		
		// This method still runs to the end on the current thread after the queue is told to stop.
		Logger.queue.stop();
		
		try {
			if (Logger.isStorageMounted()) {
				// Writes one final line to the debug file. This is skipped when storage
				// is not mounted.
				LogFileState logFile = Logger.logFiles[LogTarget.DEBUG.ordinal()];
				
				BufferedWriter writer = logFile.writer;
				
				if (writer != null) {
					String formattedTime = DateUtil.formatDate(System.currentTimeMillis(), 
							"HH:mm:ss.SSS");
					
					// The final line holds only the line number, the time and the queue's thread
					// name.
					writer.write(logFile.lineCount++ + " " + 
							formattedTime + " " + 
							Logger.queue.threadName());
					writer.newLine();
					writer.flush();
				}
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs even when storage is unmounted, and each writer is nulled even if its close throws.
		for (LogFileState f : Logger.logFiles) {
			if (f.writer != null) {
				try {
					f.writer.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				f.writer = null;
			}
		}

		Log.i("MAO", "Logger stopped");
	}
}
