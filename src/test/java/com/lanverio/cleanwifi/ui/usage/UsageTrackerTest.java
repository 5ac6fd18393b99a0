package com.lanverio.cleanwifi.ui.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;
import com.lanverio.mao.ui2.UiPrefs;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Usage tracking in xuser.db: spans are credited to the days they cover and read back by
 * getDailyStats, the numbers the daily history shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {

	private Application app;
	private UsageTracker tracker;
	private long dayStart;

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
		app = RuntimeEnvironment.getApplication();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dayStart = c.getTimeInMillis();
		// First launched two days ago, so yesterday's row is shown.
		app.getSharedPreferences("ui_pref", Context.MODE_PRIVATE).edit()
				.putLong("UI103", dayStart - 2 * 86400000L).commit();
		tracker = UsageTracker.getInstance(app);
		tracker.open();
	}

	private static int secondsSince(long t) {
		return (int) ((System.currentTimeMillis() - t) / 1000);
	}

	@Test
	public void runOverMidnightIsSplitPerDayOncePerDay() {
		// Running since 22:00 yesterday and on Wi-Fi since 23:00, both still open.
		UiPrefs.setTime100(dayStart - 7200000L);
		UiPrefs.setTime102(dayStart - 3600000L);
		tracker.checkAndUpdate2();
		// A second check on the same day credits nothing again.
		tracker.checkAndUpdate2();

		ArrayList stats = tracker.getDailyStats();
		assertEquals(2, stats.size());
		UsageTotals today = (UsageTotals) stats.get(0);
		UsageTotals yesterday = (UsageTotals) stats.get(1);
		Calendar c = Calendar.getInstance();
		assertEquals(c.get(Calendar.DAY_OF_MONTH), today.day);
		assertEquals(c.get(Calendar.MONTH), today.month);
		assertEquals(7200, yesterday.runningTime);
		assertEquals(3600, yesterday.wifiTime);
		assertEquals(0, yesterday.onScreenTime);
		assertEquals(secondsSince(dayStart), today.runningTime, 2);
		assertEquals(secondsSince(dayStart), today.wifiTime, 2);
	}

	@Test
	public void wifiAndScreenSpansOfTodayAreCredited() {
		// Not tracking yet: connecting records nothing.
		tracker.connectWiFi();
		assertEquals(0, UiPrefs.getTime102());

		tracker.startTracking();
		tracker.connectWiFi();
		tracker.screenOn();
		// Move the recorded starts back, as if they happened span ago (within today).
		long now = System.currentTimeMillis();
		long span = Math.min(600000L, (now - dayStart) / 4);
		UiPrefs.setTime100(now - 2 * span);
		UiPrefs.setTime102(now - span);
		UiPrefs.setTime101(now - span / 2);
		tracker.disconnectWiFi();
		tracker.screenOff();

		ArrayList stats = tracker.getDailyStats();
		assertEquals(1, stats.size());
		UsageTotals today = (UsageTotals) stats.get(0);
		assertEquals(span / 1000, today.wifiTime, 1);
		assertEquals(span / 2000, today.onScreenTime, 1);
		assertEquals(2 * span / 1000, today.runningTime, 2);
		assertTrue(today.runningTime >= today.wifiTime);
	}

	@Test
	public void wifiStoppedEarlierTodayIsNotCreditedUntilNow() {
		// Running since yesterday; Wi-Fi tracking stopped halfway through today, start mark cleared.
		long now = System.currentTimeMillis();
		UiPrefs.setTime100(dayStart - 3600000L);
		UiPrefs.setTime102(0);
		UiPrefs.setTime106(dayStart + (now - dayStart) / 2);
		tracker.checkAndUpdate2();

		UsageTotals today = (UsageTotals) tracker.getDailyStats().get(0);
		assertEquals(0, today.wifiTime);
		assertEquals(0, UiPrefs.getTime102());
	}
}
