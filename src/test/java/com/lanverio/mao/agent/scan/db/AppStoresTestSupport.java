package com.lanverio.mao.agent.scan.db;

import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverio.android.apps.analytics.AnalyticsTracker;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;
import com.lanverio.mao.agent.aat.web.database.BbSummaryDatabase;
import com.lanverio.mao.agent.aat.web.database.OverlaySummaryDatabase;
import com.lanverio.mao.AgentApplication;
import com.lanverio.mao.db.AgentDatabase;
import com.lanverio.mao.db.AgentInfoDatabase;
import com.lanverio.mao.db.AppLimitManager;
import com.lanverio.mao.db.AppUsageDatabase;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.UiPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * The app keeps its stores (and UiPrefs, LocalBroadcastManager) as process-wide singletons. A real
 * process starts with none; Robolectric gives every test a fresh app and data directory but keeps
 * the classes, so each test drops the singletons left by the one before.
 */
public final class AppStoresTestSupport {

	private AppStoresTestSupport() {
	}

	public static void resetStores() throws Exception {
		// The work threads of the agent's server checks, left running by an earlier test, would
		// retry (on this test's clock) against this test's stand-in server.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread && Arrays.asList("VersionChecker", "VersionMsgChecker",
					"QueryDeviceModelPolicy", "Authenticator", "AgentLimitDB").contains(t.getName())) {
				((HandlerThread) t).quit();
			}
		}
		Class<?>[] holders = { MyWifiDatabase.class, LocationDatabase.class, ApDatabase.class,
				WeekApDatabase.class, DailyApDatabase.class, AppSummaryDatabase.class,
				DailySummaryDatabase.class, EventDatabase.class, AgentDatabases.class,
				UsageTracker.class, UiPrefs.class, LocalBroadcastManager.class, AgentDatabase.class,
				AppUsageDatabase.class, AgentApplication.class, AnalyticsReporter.class, AnalyticsTracker.class,
				AppLimitManager.class, AgentInfoDatabase.class, BbSummaryDatabase.class, OverlaySummaryDatabase.class };
		for (Class<?> c : holders) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
					continue;
				}
				// Robolectric drops "final" from support-library statics; only the instance goes.
				if (c == LocalBroadcastManager.class && f.getType() != LocalBroadcastManager.class) {
					continue;
				}
				f.setAccessible(true);
				if (!f.getType().isPrimitive()) {
					// Only the held instances (and UiPrefs' context and prefs, AgentDatabase's open database), not locks.
					if (f.getType() == c || f.getType() == AppUsageDatabase.class || c == AgentDatabases.class || c == UiPrefs.class) {
						f.set(null, null);
					}
				} else if (f.getType() == int.class) {
					f.setInt(null, 0);
				} else if (f.getType() == long.class) {
					// UiPrefs marks its cached times as unread with -1.
					f.setLong(null, -1L);
				} else if (f.getType() == boolean.class) {
					// AnalyticsReporter holds UI reports back until enable().
					f.setBoolean(null, false);
				}
			}
		}
	}
}
