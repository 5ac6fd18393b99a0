package com.lanverio.standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanverio.mao.device.ServerUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the stand-in of the maker's servers on this machine for a test: data files written into a
 * fresh folder, the setting lanverio.servers pointed at it, and a wait that lets the main looper
 * and the clock run while the app's threads talk to it.
 */
public final class StandInTestSupport {

	private StandInTestSupport() {
	}

	/** Starts the stand-in on a free port with the given data files (name, JSON text, ...). */
	public static StandInServer start(File dir, String... nameAndJson) throws Exception {
		dir.mkdirs();
		for (int i = 0; i + 1 < nameAndJson.length; i += 2) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, nameAndJson[i]))) {
				out.write(nameAndJson[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		StandInServer server = new StandInServer(dir, 0);
		server.start();
		System.setProperty(ServerUrl.SETTING, server.address());
		return server;
	}

	/** Points the setting at a port where nothing listens: the servers are down. */
	public static void down() throws Exception {
		StandInServer server = new StandInServer(new File("."), 0);
		String address = server.address();
		server.stop();
		System.setProperty(ServerUrl.SETTING, address);
	}

	public static void stop(StandInServer server) {
		if (server != null) {
			server.stop();
		}
		System.clearProperty(ServerUrl.SETTING);
	}

	/** Requests the stand-in got on one host, in order. */
	public static List<StandInServer.Received> on(StandInServer server, String host) {
		List<StandInServer.Received> list = new ArrayList<StandInServer.Received>();
		for (StandInServer.Received r : server.received()) {
			if (r.host.equals(host)) {
				list.add(r);
			}
		}
		return list;
	}

	/** Lets the main looper and the clock run (50 ms steps) until the condition holds, at most 15 s. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 15_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Drops a process-wide singleton left by an earlier test (a real process starts without it). */
	public static void clearStatic(Class<?> owner, String field) throws Exception {
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
