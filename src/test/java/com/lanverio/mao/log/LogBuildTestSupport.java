package com.lanverio.mao.log;

import com.lanverio.mao.agent.AgentConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

/** Shared by the log tests: a debug log build, and waiting for what the logger thread writes. */
public final class LogBuildTestSupport {

	private LogBuildTestSupport() {
	}

	/** A debug log build differs from the shipped one only in these two flags of AgentConfig. */
	public static void setLogBuild(boolean on) throws Exception {
		for (String name : new String[] {"debug", "logFile"}) {
			Field field = AgentConfig.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setBoolean(null, on);
		}
	}

	public static String read(File file) throws Exception {
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	public static void waitFor(File file, String text) throws Exception {
		long end = System.nanoTime() + 5_000_000_000L;
		while (!read(file).contains(text)) {
			if (System.nanoTime() > end) {
				throw new AssertionError(file + " lacks " + text + ": " + read(file));
			}
			Thread.sleep(10);
		}
	}

	/** Stops a running logger (its stop is delayed 5 s) and leaves the shipped build's flags. */
	public static void stopLogger() throws Exception {
		if (Logger.enabled) {
			Logger.scheduleStop();
			ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
			long end = System.nanoTime() + 2_000_000_000L;
			while (Logger.enabled && System.nanoTime() < end) {
				Thread.sleep(10);
			}
			if (Logger.enabled) {
				// the logger thread did not see the clock move: run its stop task now
				Logger.queue.post(new StopLoggerTask("test:stop"));
				end = System.nanoTime() + 5_000_000_000L;
				while (Logger.enabled && System.nanoTime() < end) {
					Thread.sleep(10);
				}
			}
		}
		setLogBuild(false);
	}
}
