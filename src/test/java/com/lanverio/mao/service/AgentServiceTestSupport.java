package com.lanverio.mao.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;
import com.lanverio.mao.db.AppLimitManager;
import com.lanverio.mao.device.ServerUrl;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.standin.StandInTestSupport;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the real agent service (AgentX) for the service tests: a fresh process state, the maker's
 * servers pointed at a closed port on this machine, and a wait until the engine has started
 * (ServiceComponent.startAgent has registered its run-time AgentReceiver and returned).
 */
public final class AgentServiceTestSupport {

	private AgentServiceTestSupport() {
	}

	public static Application reset() throws Exception {
		AppStoresTestSupport.resetStores();
		StandInTestSupport.clearStatic(AppLimitManager.class, "instance");
		StandInTestSupport.down();
		Application app = RuntimeEnvironment.getApplication();
		AgentConfig.initialize(app);
		// The agent's extra local server port (AX102, 9124 unless set) is taken from the free
		// ports of this machine, so that agents of other test runs here do not collide with it.
		try (ServerSocket free = new ServerSocket(0)) {
			AppPreferences.putInt(app, "AX102", free.getLocalPort());
		}
		return app;
	}

	static ServiceController<AgentX> start(Intent intent) throws Exception {
		final int before = count(AgentReceiver.class);
		ServiceController<AgentX> service = Robolectric.buildService(AgentX.class, intent).create();
		// The engine starts on the agent's work thread; on a loaded machine that can take a while.
		long end = System.nanoTime() + 60_000_000_000L;
		while (count(AgentReceiver.class) == before) {
			if (System.nanoTime() > end) {
				throw new AssertionError("agent did not start; reports: " + reports());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// The receiver's first filter is registered before its other filters and the screen state;
		// startAgent holds the engine's lock throughout, so taking it waits for the rest.
		synchronized (service.get().engine) {
		}
		return service;
	}

	/** What the app reported through DebugReporter (e.g. a socket that failed to open). */
	private static Object reports() throws Exception {
		Field f = DebugReporter.class.getDeclaredField("pendingReports");
		f.setAccessible(true);
		return f.get(null);
	}

	/** Receivers of this class registered in the app now (run-time and manifest ones). */
	static int count(Class<? extends BroadcastReceiver> type) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver().getClass() == type) {
				n++;
			}
		}
		return n;
	}

	static void finish(ServiceController<AgentX> service) {
		if (service != null) {
			service.destroy();
		}
		System.clearProperty(ServerUrl.SETTING);
	}
}
