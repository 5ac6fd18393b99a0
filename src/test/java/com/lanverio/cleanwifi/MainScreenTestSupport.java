package com.lanverio.cleanwifi;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverio.cleanwifi.ui.usage.UsageTracker;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.ApDatabase;
import com.lanverio.mao.agent.scan.db.AppSummaryDatabase;
import com.lanverio.mao.agent.scan.db.DailyApDatabase;
import com.lanverio.mao.agent.scan.db.DailySummaryDatabase;
import com.lanverio.mao.agent.scan.db.EventDatabase;
import com.lanverio.mao.agent.scan.db.LocationDatabase;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;
import com.lanverio.mao.agent.scan.db.WeekApDatabase;
import com.lanverio.mao.ui2.UiPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.RuntimeEnvironment;

/**
 * Every test gets a fresh app from Robolectric, but the app's process-wide singletons (stores,
 * UiPrefs, LocalBroadcastManager) survive from the test before: they are dropped here and the app
 * is set up as AgentApplication does at process start.
 */
public final class MainScreenTestSupport {

	private MainScreenTestSupport() {
	}

	public static Application freshApp() throws Exception {
		Class<?>[] holders = { MyWifiDatabase.class, LocationDatabase.class, ApDatabase.class,
				WeekApDatabase.class, DailyApDatabase.class, AppSummaryDatabase.class,
				DailySummaryDatabase.class, EventDatabase.class, AgentDatabases.class,
				UsageTracker.class, UiPrefs.class };
		for (Class<?> c : holders) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
					continue;
				}
				f.setAccessible(true);
				if (!f.getType().isPrimitive()) {
					f.set(null, null);
				} else if (f.getType() == int.class) {
					f.setInt(null, 0);
				} else if (f.getType() == long.class) {
					// UiPrefs marks its cached times as unread with -1.
					f.setLong(null, -1L);
				}
			}
		}
		// Only the instance: Robolectric makes static finals such as its lock writable.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		AgentConfig.initialize(app);
		return app;
	}
}
