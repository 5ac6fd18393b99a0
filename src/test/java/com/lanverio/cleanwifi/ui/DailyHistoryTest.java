package com.lanverio.cleanwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.StatsActivity;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;
import com.lanverio.mao.agent.scan.db.DailyCleanRecord;
import com.lanverio.mao.agent.scan.db.DailySummaryDatabase;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.views.PieChart;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stats screen's second page: one row per tracked day with its Wi-Fi share, times and the
 * day's clean summary.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyHistoryTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void twoTrackedDaysGiveTwoRowsWithTimesPieAndSummary() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 20);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long evening = c.getTimeInMillis();
		long min = 60000L;
		// The app was first launched the day before yesterday.
		app.getSharedPreferences("ui_pref", Context.MODE_PRIVATE).edit().putLong("UI103", evening - 1440 * min).commit();
		// Yesterday the agent ran 20:00-23:00 and Wi-Fi was on 21:00-22:30; the splash screen
		// reconciles the marks on the next day.
		UsageTracker tracker = UsageTracker.getInstance(app);
		UiPrefs.setTime100(evening);
		UiPrefs.setTime104(evening + 180 * min);
		UiPrefs.setTime102(evening + 60 * min);
		UiPrefs.setTime106(evening + 150 * min);
		tracker.open();
		tracker.checkAndUpdate2();
		tracker.close();
		DailySummaryDatabase.getInstance(app).saveSummary(
				new DailyCleanRecord(evening, 7, 9, 2, 4, 5, 3, 5400000L, 0L, 1, 2, 0L, 0L, 0));

		StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
		idle(100);
		DailyHistoryFragment page = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof DailyHistoryFragment) {
				page = (DailyHistoryFragment) f;
			}
		}
		ListView list = (ListView) page.getView().findViewById(R.id.listView);
		// Header, today, yesterday, footer.
		assertEquals(4, list.getAdapter().getCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		View today = list.getChildAt(1);
		View yesterday = list.getChildAt(2);
		// Each row is filled by its loader on the page's work queue.
		for (int i = 0; i < 300 && text(yesterday, R.id.dateTv).startsWith("----"); i++) {
			Thread.sleep(10);
			idle(10);
		}

		assertTrue(text(yesterday, R.id.dateTv).endsWith("\n" + app.getString(R.string.daily_in_running_time, 1, 30)));
		assertEquals(50f, ((PieChart) yesterday.findViewById(R.id.pie)).getValue(), 0.01f);
		assertEquals("3" + app.getString(R.string.hours_short) + "\n0" + app.getString(R.string.minutes_short),
				text(yesterday, R.id.percentTv));
		assertEquals(app.getString(R.string.daily_stats_strings, 3, 4, 7), text(yesterday, R.id.infoTv));

		for (int i = 0; i < 300 && text(today, R.id.dateTv).startsWith("----"); i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertTrue(text(today, R.id.dateTv).startsWith(app.getString(R.string.today)));
		assertEquals(app.getString(R.string.no_data), text(today, R.id.infoTv));
	}
}
