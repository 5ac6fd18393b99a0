/*
 * Logger that writes to logcat and to per-target files. Emit methods format a line with the thread
 * name and scope, send it to logcat, and post a WriteLineTask to a dedicated queue. Opening,
 * closing, rolling and stopping files also run as tasks on that queue, which keeps file I/O off
 * caller threads. start creates the queue and opens every target's file; scheduleStop posts a stop
 * five seconds later, and a start inside that window cancels it. Daily targets append to a per-day
 * file, while the others keep the previous file under a .bak name and start afresh.
 */
package com.lanverio.mao.log;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.device.DateUtil;

import java.io.File;
import java.util.Calendar;

public final class Logger {
	
	/**
	 * Indexed by LogTarget.ordinal(), so entries must stay in enum order; each tag is appended to
	 * the logcat tag, and daily files get a month and day suffix.
	 */
	static LogFileState[] logFiles = {
		new LogFileState(LogTarget.DEBUG, "-D", "mao_debug", false),
		new LogFileState(LogTarget.SERVICE, "-S", "mao_service", true),
		new LogFileState(LogTarget.ANS, "-A", "mao_ans", true),
		new LogFileState(LogTarget.ABR, "-R", "mao_abr", true),
		new LogFileState(LogTarget.DNLD, "-Dn", "mao_dnld", false),
		new LogFileState(LogTarget.AMSX, "-X", "mao_x", false)
	};
	
	// all log file access runs on this queue's thread
	static TaskScheduler queue;

	/**
	 * Volatile because emit methods read it on caller threads while StopLoggerTask clears it on
	 * the queue thread.
	 */
	static volatile boolean enabled;
	/**
	 * Wall-clock time after which the next written line reopens every file; it is set one day
	 * ahead at start and after each roll.
	 */
	static long rollTimeMillis;
	static Context appContext;
	
	/**
	 * VERBOSE admits every level, since each check passes when the level's ordinal is at most this
	 * one's.
	 */
	private static LogLevel minLevel = LogLevel.VERBOSE;
	private static Handler.Callback messageCallback = new ConsumeAllCallback();
	private static NamedRunnable stopTask = new StopLoggerTask("APLog:stop");

	public static void start(Context context) {
		
		// File logging is off by config; logcat output does not depend on start.
		if (!AgentConfig.isLogFile()) {
			return;
		}
		
		// Already running: a restart within the stop delay cancels the pending stop and keeps the
		// queue and files open.
		if (Logger.enabled) {
			Logger.queue.removeTask(stopTask);
			Log.i("MAO", "Logger restarted");
		}
		else {
			// A null context leaves the logger off, so file lines are silently dropped.
			if (context != null) {
				Logger.appContext = context;
				
				Logger.queue = new TaskScheduler(ThreadType.WORK, "APLog", 
						messageCallback);
				Logger.queue.start();
				
				// The first roll is 86,400,000 ms, one day, from now.
				Logger.rollTimeMillis = System.currentTimeMillis() + (1000 * 60 * 60 * 24);
				// Set before opening files, because openLogFile posts only while enabled.
				Logger.enabled = true;
				Log.i("MAO", "Logger started");
				
				for (LogFileState logFile : logFiles) {
					Logger.openLogFile(logFile.target);
				}
			}
		}
	}

	public static void scheduleStop() {
		if (Logger.enabled) {
			Logger.queue.postDelayed(stopTask, 5000);
		}
	}

	public static void openLogFile(LogTarget type) {
		
		if (Logger.enabled) {
			Logger.queue.post(new OpenFileTask("APLog:openFile", type));
		}
	}

	public static void closeLogFile(LogTarget type) {
		
		if (Logger.enabled) {
			Logger.queue.post(new CloseFileTask("APLog:closeFile", type));
		}
	}

	private static void appendLogLine(LogTarget type, String text) {
		
		if (Logger.enabled) {
			// The time is captured here, so the written timestamp reflects the log call rather
			// than when the queue got to it.
			long now = System.currentTimeMillis();
			Logger.queue.post(new WriteLineTask("APLog:writeFile", now, type, text));
		}
	}

	/**
	 * Returns null when the external files directory is unavailable; otherwise the base name gets
	 * a month and day suffix for daily targets, or .txt with an optional .bak for the others.
	 */
	public static String buildLogFilePath(final Context context, final LogTarget type,
			final boolean withRolledMark) {
		
		String logFilePath = null;
		
		File directory = context.getExternalFilesDir(null);
		if (directory != null) {
			LogFileState logFile = logFiles[type.ordinal()];
			
			logFilePath = directory.getAbsolutePath() + File.separator +
					logFile.fileName; 
			
			if (logFile.daily) {
				Calendar c = DateUtil.now();
				if (withRolledMark) {
					// Steps back one day on the calendar, so day 1 of the year rolls into the last year.
					c.add(Calendar.DAY_OF_YEAR, -1);
				}	
				int month, day;
				// Calendar months are zero-based, hence the +1; neither part is padded, so a name
				// ends like _3_5.txt.
				month = c.get(Calendar.MONTH) + 1;
				day = c.get(Calendar.DAY_OF_MONTH);

				logFilePath += "_" + month + "_" + day + ".txt";
			}
			else {
				logFilePath += ".txt";
				
				// The .bak name is the rolled name that the current file is renamed to before a
				// new one is created.
				if (withRolledMark) {
					logFilePath += ".bak";
				}
			}
		}

		return logFilePath;
	}

	static boolean isStorageMounted() {
		
		String state = android.os.Environment.getExternalStorageState();
		// True only for MEDIA_MOUNTED, so a read-only mount counts as unmounted.
		return android.os.Environment.MEDIA_MOUNTED.equals(state);
	}

	public static String formatWithStackTrace(String message, Throwable error) {
		
		final StringBuilder sb = new StringBuilder();
		sb.append(message);
		sb.append("\n");
		sb.append(Log.getStackTraceString(error));
		
		return sb.toString();
	}

	/**
	 * Sends the error's stack trace as the message to the DEBUG target.
	 */
	public final static void logErrorTrace(final String tag, final String scope, final Throwable error) {
		emitError(LogTarget.DEBUG, tag, scope, Log.getStackTraceString(error));
	}

	public final static void logError(final String tag, final String scope, final String message) {
		emitError(LogTarget.DEBUG, tag, scope, message);
	}

	public final static void logWarning(final String tag, final String scope, final String message) {
		emitWarning(LogTarget.DEBUG, tag, scope, message);
	}

	public final static void logInfo(final String tag, final String scope, final String message) {
		emitInfo(LogTarget.DEBUG, tag, scope, message);
	}

	public final static void logDebug(final String tag, final String scope, final String message) {
		emitDebug(LogTarget.DEBUG, tag, scope, message);
	}

	public final static void logVerbose(final String tag, final String scope, final String message) {
		emitVerbose(LogTarget.DEBUG, tag, scope, message);
	}

	/**
	 * Like logErrorTrace, but for any target.
	 */
	public final static void logErrorTo(final LogTarget type, final String tag, final String scope, final Throwable error) {
		emitError(type, tag, scope, Log.getStackTraceString(error));
	}

	/**
	 * Emits only when debug config is on and ERROR passes minLevel; the logcat tag is the caller's
	 * tag plus the target suffix, for example PROJX-S, and file lines carry a one-letter level
	 * marker.
	 */
	public final static void emitError(final LogTarget type, final String tag,
			final String scope, final String message) {

		if (AgentConfig.isDebug() && (LogLevel.ERROR.ordinal() <= minLevel.ordinal())) {

			String text = "[" + Thread.currentThread().getName() + "] " + scope + " " + message;

			if (AgentConfig.isLogCat()) {
				Log.e(tag + logFiles[type.ordinal()].tag, text);
			}
			
			if (AgentConfig.isLogFile()) {
				appendLogLine(type, tag + " E " + text);
			}
		}
	}

	public final static void emitWarning(final LogTarget type, final String tag,
			final String scope, final String message) {
		
		if (AgentConfig.isDebug() && (LogLevel.WARNING.ordinal() <= minLevel.ordinal())) {
			
			String text = "[" + Thread.currentThread().getName() + "] " + scope + " " + message;

			if (AgentConfig.isLogCat()) {
				Log.w(tag + logFiles[type.ordinal()].tag, text);
			}
			
			if (AgentConfig.isLogFile()) {
				appendLogLine(type, tag + " W " + text);
			}
		}
	}

	public final static void emitInfo(final LogTarget type, final String tag,
			final String scope, final String message) {
		
		if (AgentConfig.isDebug() && (LogLevel.INFO.ordinal() <= minLevel.ordinal())) {
			
			String text = "[" + Thread.currentThread().getName() + "] " + scope + " " + message;

			if (AgentConfig.isLogCat()) {
				Log.i(tag + logFiles[type.ordinal()].tag, text);
			}
			
			if (AgentConfig.isLogFile()) {
				appendLogLine(type, tag + " I " + text);
			}
		}
	}

	public final static void emitDebug(final LogTarget type, final String tag,
			final String scope, final String message) {
		
		if (AgentConfig.isDebug() && (LogLevel.DEBUG.ordinal() <= minLevel.ordinal())) {
			
			String text = "[" + Thread.currentThread().getName() + "] " + scope + " " + message;

			if (AgentConfig.isLogCat()) {
				Log.d(tag + logFiles[type.ordinal()].tag, text);
			}
			
			if (AgentConfig.isLogFile()) {
				appendLogLine(type, tag + " D " + text);
			}
		}
	}

	/**
	 * Unlike the other levels, verbose output goes only to logcat and is never written to a file.
	 */
	public final static void emitVerbose(final LogTarget type, final String tag,
			final String scope, final String message) {
		
		if (AgentConfig.isDebug() && (LogLevel.VERBOSE.ordinal() <= minLevel.ordinal())) {
			
			String text = "[" + Thread.currentThread().getName() + "] " + scope + " " + message;

			if (AgentConfig.isLogCat()) {
				Log.v(tag + logFiles[type.ordinal()].tag, text);
			}
		}
	}

}
