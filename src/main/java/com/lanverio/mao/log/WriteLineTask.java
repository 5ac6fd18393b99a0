/*
 * Writes one formatted log line on the logger queue, first rolling all files if the roll time has
 * passed. A roll closes and reopens every target, so daily files move to the current day's name
 * and non-daily files are backed up and restarted; the next roll is then set one day ahead.
 */
package com.lanverio.mao.log;

import android.util.Log;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.DateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

final class WriteLineTask extends NamedRunnable {
	
	final long time;
	final LogTarget target;
	final String text;

	WriteLineTask(final String name, long time, LogTarget type,
			String text) {
		super(name);
		this.time = time;
		this.target = type;
		this.text = text;
	}

	@Override
	protected final void execute() {
		
		try {
			// reopen all log files once the roll time has passed
			if (Logger.rollTimeMillis < time) {
				long nextTime;
				
				for (LogFileState logFile : Logger.logFiles) {
				  // Each file is reopened under its own try, so one failure does not stop the
				  // others from rolling.
				  try {
					if (logFile.writer != null) {
						logFile.writer.close();
						logFile.writer = null;
					}

					final String logPath = Logger.buildLogFilePath(Logger.appContext, logFile.target, false);
					if (logPath != null) {
						
						if (!logFile.daily) {
							String dstPath = Logger.buildLogFilePath(Logger.appContext, logFile.target, true);
							if (Logger.isStorageMounted()) {
								File f = new File(logPath);
								if (f.exists()) {
									f.renameTo(new File(dstPath));
								}
							}
						}

						logFile.writer = new BufferedWriter(new FileWriter(logPath, logFile.daily));
						logFile.lineCount = 0;
						Log.i("MAO", "APLog " + logFile.writer + " " + logPath);
					}
				  }
				  catch (Throwable openError) {
					openError.printStackTrace();
				  }
				}

				// The next roll is measured from now, not from the old roll time, so any queue
				// delay pushes later rolls back.
				nextTime = System.currentTimeMillis() + (1000 * 60 * 60 * 24);
				
				Logger.rollTimeMillis = nextTime;
			}

			LogFileState logFile = Logger.logFiles[this.target.ordinal()];
			BufferedWriter writer = logFile.writer;
			
			// A target whose file failed to open, or was closed, simply drops the line.
			if (writer != null) {
				String formattedTime = DateUtil.formatDate(this.time, "HH:mm:ss.SSS");
				// Line format is the running count, the time of the log call, then the text, for
				// example 12 14:03:07.250 followed by the message.
				writer.write(logFile.lineCount++ + " " + 
						formattedTime + " " + 
						this.text);
				writer.newLine();
				writer.flush();
			}
		} 
		catch (Throwable error) {
			error.printStackTrace();
		}
	}
	
}
