package com.lanverio.cleanwifi.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.StatsActivity;
import com.lanverio.mao.agent.autonetwork.WifiEvent;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;
import com.lanverio.mao.agent.scan.db.EventDatabase;
import com.lanverio.mao.agent.scan.db.EventRecord;
import com.lanverio.mao.agent.scan.db.MyFiEntry;
import com.lanverio.mao.agent.scan.db.MyFiType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The stats screen's first page: today's Wi-Fi timeline built from the event store, its label
 * popup, the sun that switches to earlier days, and back while the page is busy.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTodayTest {

	private Application app;
	private StatsActivity activity;

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
		app = RuntimeEnvironment.getApplication();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long dayStart = c.getTimeInMillis();
		// Two of today's connections (the first ended by ANS), one of yesterday.
		long base = Math.max(System.currentTimeMillis() - 2 * 3600000L, dayStart + 1000L);
		long min = 60000L;
		// The agent records connections and MyFi networks in its stores.
		AgentDatabases.init(app);
		EventDatabase events = AgentDatabases.getWeekStatStore();
		save(events, 1, "02:00:00:00:00:31", "OldNet", dayStart - 180 * min, dayStart - 120 * min, WifiEvent.disconnected);
		save(events, 2, "02:00:00:00:00:21", "CafeNet", base, base + 10 * min, WifiEvent.disconnectedByAns);
		save(events, 3, "02:00:00:00:00:01", "HomeNet", base + 20 * min, base + 40 * min, WifiEvent.disconnected);
		AgentDatabases.getScanStore().saveRecord(
				new MyFiEntry("02:00:00:00:00:01", "HomeNet", "Home", base, MyFiType.MYFI_USER));
	}

	private static void save(EventDatabase db, long session, String bssid, String ssid, long from, long to, WifiEvent reason) {
		db.saveEvent(new EventRecord(to, session, bssid, ssid, from, 0, 0, "good", reason.name(), to));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the worker thread's timeline is on the screen. */
	private TodayTrace openAndWaitForTimeline() throws InterruptedException {
		TodayTrace trace = (TodayTrace) activity.findViewById(R.id.today_trace);
		for (int i = 0; i < 200 && !trace.isDataReady(); i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertTrue(trace.isDataReady());
		return trace;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static String title(Object label) {
		return ((TodayItemView) label).title;
	}

	@Test
	public void storedEventsBecomeSegmentsAndLabels() throws Exception {
		activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
		TodayTrace trace = openAndWaitForTimeline();
		// Sun, then the trace reveals today's items.
		idle(6000);

		assertEquals(3, trace.wifiItems.size());
		assertEquals("OldNet", title(trace.wifiLabels.get(0)));
		assertEquals("CafeNet", title(trace.wifiLabels.get(1)));
		assertEquals("HomeNet", title(trace.wifiLabels.get(2)));
		assertEquals(app.getString(R.string.blocked_in_times).replace("#", "1"), title(trace.timeLabels.get(1)));
		assertEquals(" ", title(trace.timeLabels.get(2)));
		assertTrue(((TraceSegmentView) trace.wifiItems.get(2)).hasAnsRecord);
		assertFalse(((TraceSegmentView) trace.wifiItems.get(1)).hasAnsRecord);

		float centre = trace.bounds.centerX();
		for (int i = 1; i <= 2; i++) {
			View segment = (View) trace.wifiItems.get(i);
			View label = (View) trace.wifiLabels.get(i);
			View time = (View) trace.timeLabels.get(i);
			assertEquals(View.VISIBLE, segment.getVisibility());
			assertEquals(View.VISIBLE, label.getVisibility());
			assertEquals(trace, label.getParent());
			assertTrue(label.getLeft() > centre);
			assertTrue(time.getRight() < centre);
		}
		assertTrue(((View) trace.wifiLabels.get(1)).getTop() < ((View) trace.wifiLabels.get(2)).getTop());
		// The MyFi icon goes next to HomeNet's label; the line leaves CafeNet's "blocked" label.
		assertEquals(Collections.singletonList(trace.wifiLabels.get(2)), field(trace.footerView, "myfiItems"));
		assertEquals(Arrays.asList(trace.timeLabels.get(1), trace.timeLabels.get(2)), field(trace.headerView, "lines"));
		// Yesterday's connection is not part of today.
		assertEquals(View.INVISIBLE, ((View) trace.wifiItems.get(0)).getVisibility());
	}

	@Test
	public void labelTapOpensPopupAndSunTapShowsEarlierDays() throws Exception {
		activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
		TodayTrace trace = openAndWaitForTimeline();
		idle(6000);

		((View) trace.wifiLabels.get(2)).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		assertEquals("HomeNet", ((TextView) popup.getContentView().findViewById(R.id.popup_title)).getText().toString());
		popup.dismiss();

		TodaySun sun = (TodaySun) activity.findViewById(R.id.today_sun);
		sun.performClick();
		idle(6000);
		assertEquals("-1", sun.getTag());
		assertFalse(trace.showDaily);
		assertEquals(View.VISIBLE, ((View) trace.wifiItems.get(0)).getVisibility());
		assertEquals(View.INVISIBLE, ((View) trace.wifiItems.get(2)).getVisibility());

		sun.performClick();
		idle(6000);
		assertTrue(trace.showDaily);
		assertEquals(View.VISIBLE, ((View) trace.wifiItems.get(2)).getVisibility());
	}

	@Test
	public void backAfterRotationAsksThePageOnScreen() throws Exception {
		ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class).setup();
		controller.recreate();
		activity = controller.get();
		openAndWaitForTimeline();
		idle(6000);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backIsKeptWhileThePageIsBusy() throws Exception {
		activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
		TodayTrace trace = openAndWaitForTimeline();
		idle(6000);
		TodaySun sun = (TodaySun) activity.findViewById(R.id.today_sun);

		// The timeline is loaded again (as on every start of the page).
		trace.setEventList(AgentDatabases.getWeekStatStore().getEvents());
		assertFalse(trace.isDataReady());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		openAndWaitForTimeline();
		idle(6000);

		// The sun is switching days.
		sun.performClick();
		assertTrue(sun.isAnimating());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		idle(6000);

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
