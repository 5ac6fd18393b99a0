package com.lanverio.mao.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.agent.AgentManager;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.tunnel.web.BoosterTest;
import com.lanverio.mao.agent.tunnel.web.ProxyController;
import com.lanverio.mao.agent.tunnel.web.ProxyTestSupport;
import com.lanverio.mao.service.AgentX;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * In MANUAL mode with XC2 on and Wi-Fi allowed, BoostOverlay_SHOW adds the boost
 * button; a tap asks the agent to boost; the mobile route coming up makes the agent send
 * BOOST_START, and the button shows the X150/X151 megabytes as polled; a
 * tap while boosting stops it; a long press reports all states; a drag is kept on screen and
 * saved (X112/X113).
 */
@RunWith(RobolectricTestRunner.class)
public class BoostButtonTest {

	private Application app;
	private ServiceController<AgentX> service;

	@Before
	public void setUp() throws Exception {
		app = OverlayTestSupport.reset();
		AppPreferences.putString(app, "A501", "MANUAL");
		AppPreferences.putBoolean(app, "XC2", true);
	}

	@After
	public void tearDown() {
		ProxyTestSupport.finish(service);
		BoostOverlay.mode = OverlayMode.AUTO;
	}

	private static void touch(BoostOverlay b, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void tap(BoostOverlay b) throws InterruptedException {
		// taps within 1 s of the last handled one are ignored
		Thread.sleep(1100);
		touch(b, MotionEvent.ACTION_DOWN, 5, 5);
		touch(b, MotionEvent.ACTION_UP, 5, 5);
	}

	/** Shows the button, taps it, and brings the mobile route up: the agent starts the boost. */
	private BoostOverlay boosting() throws Exception {
		service = OverlayTestSupport.start();
		List<Integer> told = OverlayTestSupport.callbacks(service);
		OverlayTestSupport.send(service, "BoostOverlay_SHOW");
		ProxyTestSupport.await("button shown", () -> OverlayTestSupport.window(service, BoostOverlay.class) != null);
		BoostOverlay button = OverlayTestSupport.window(service, BoostOverlay.class);
		ProxyTestSupport.await("SHOW reported", () -> told.contains(OverlayState.SHOW.ordinal()));

		tap(button);
		assertEquals(OverlayState.BOOST_START_CALLED, button.state);
		ProxyTestSupport.await("boost request", () -> told.contains(OverlayState.BOOST_START_CALLED.ordinal()));

		// the agent asked for the mobile route; it comes up and the agent starts the boost
		ProxyTestSupport.mobileRoute(app, true);
		ProxyTestSupport.await("boosting", () -> button.state == OverlayState.BOOSTING);
		// The overlay's queue sets BOOSTING first and then clears the counters (X150, X151): the
		// tests set and poll them only once that task has ended.
		CountDownLatch started = new CountDownLatch(1);
		button.scheduler.post(started::countDown);
		ProxyTestSupport.await("boost start handled", () -> started.getCount() == 0);
		return button;
	}

	@Test
	@Config(shadows = BoosterTest.LegacyRoutes.class)
	public void tapBoostsShowsCountersAndStops() throws Exception {
		BoostOverlay button = boosting();
		AgentPrefs.setTimeX150(1572864L);
		AgentPrefs.setTimeX151(3 * 1048576L);
		ProxyTestSupport.await("counters", () -> "1.50 MB".equals(button.downloadText) && "3.00 MB".equals(button.uploadText));

		tap(button);
		assertEquals(OverlayState.SHOW, button.state);
		assertEquals("0.00 MB", button.downloadText);
		assertEquals(0L, AgentPrefs.getTimeX150());
	}

	/**
	 * The per-boost mobile limit (10 MiB): the agent's monitor polls the bytes the proxy carried
	 * over mobile, keeps them in X151, and ends the boost when they reach the limit. When the
	 * button goes, the showing is stored in the overlay summary: shown, boost asked for, started,
	 * ended, hidden, in that order.
	 */
	@Test
	@Config(shadows = BoosterTest.LegacyRoutes.class)
	public void boostEndsAtTheMobileDataLimit() throws Exception {
		BoostOverlay button = boosting();
		ProxyController proxy = ((AgentManager) service.get().getAgent()).getWebServer().getWebConnector();
		proxy.onBytesSent(10 * 1048576L - 1);
		ProxyTestSupport.await("polled", () -> AgentPrefs.getTimeX151() == 10 * 1048576L - 1);
		assertEquals(OverlayState.BOOSTING, button.state);
		proxy.onBytesSent(1);
		ProxyTestSupport.await("data limited", () -> button.state == OverlayState.SHOW);
		assertEquals("0.00 MB", button.uploadText);

		OverlayTestSupport.send(service, "BoostOverlay_HIDE");
		String path = app.getDatabasePath("xoverlaybbsummarydb.db").getPath();
		long[] row = new long[5];
		ProxyTestSupport.await("summary stored", () -> {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			try (Cursor c = db.rawQuery("SELECT showTime, bbStartCallTime, bbStartTime, bbEndTime, hideTime"
					+ " FROM overlaybbsummary", null)) {
				if (!c.moveToFirst()) {
					return false;
				}
				for (int i = 0; i < row.length; i++) {
					row[i] = c.getLong(i);
				}
				return true;
			} finally {
				db.close();
			}
		});
		for (int i = 0; i < 4; i++) {
			assertTrue(i + ": " + row[i] + " > " + row[i + 1], 0 < row[i] && row[i] <= row[i + 1]);
		}
	}

	@Test
	public void longPressReportsAllStatesAndDragStaysOnScreen() throws Exception {
		service = OverlayTestSupport.start();
		List<Integer> told = OverlayTestSupport.callbacks(service);
		OverlayTestSupport.send(service, "BoostOverlay_SHOW");
		ProxyTestSupport.await("button shown", () -> OverlayTestSupport.window(service, BoostOverlay.class) != null);
		BoostOverlay button = OverlayTestSupport.window(service, BoostOverlay.class);

		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		ProxyTestSupport.await("all states", () -> told.contains(OverlayState.values().length));
		touch(button, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(OverlayState.SHOW, button.state);

		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, MotionEvent.ACTION_MOVE, -10000, -10000);
		touch(button, MotionEvent.ACTION_UP, -10000, -10000);
		assertEquals(0, button.layoutParams.x);
		assertEquals(0, button.layoutParams.y);
		assertEquals(0f, AgentPrefs.getRatioX112(), 0f);
		assertEquals(0f, AgentPrefs.getRatioX113(), 0f);
		assertTrue(button.state == OverlayState.SHOW);
	}
}
