package com.lanverio.mao.overlay;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.SettingNotificationActivity;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.tunnel.web.ProxyTestSupport;
import com.lanverio.mao.service.AgentX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The overlay toggles of the notification settings screen, the auto-connect one
 * included, reach the running OverlayManager, which re-reads the settings and adds or removes the
 * window.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaySettingsTest {

	private Application app;
	private ServiceController<AgentX> service;
	private ActivityController<SettingNotificationActivity> screen;

	@Before
	public void setUp() throws Exception {
		app = OverlayTestSupport.reset();
		AppPreferences.putBoolean(app, "X101", false);
		AppPreferences.putBoolean(app, "X102", false);
	}

	@After
	public void tearDown() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		ProxyTestSupport.finish(service);
	}

	private boolean shown() {
		return OverlayTestSupport.windows(service).stream()
				.anyMatch(v -> v.findViewById(R.id.disconnectOverlay) != null);
	}

	private void flip(int id) {
		View box = screen.get().findViewById(id);
		long now = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void togglesReachTheOverlayManager() throws Exception {
		service = OverlayTestSupport.start();
		ProxyTestSupport.await("window for auto-connect", this::shown);
		screen = Robolectric.buildActivity(SettingNotificationActivity.class).setup();

		flip(R.id.overlay_autoconn_sw);
		assertFalse(AgentPrefs.isOptionX114());
		ProxyTestSupport.await("window removed", () -> !shown());

		flip(R.id.overlay_disconn_sw);
		ProxyTestSupport.await("window added", this::shown);
	}
}
