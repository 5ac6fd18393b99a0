package com.lanverio.mao.overlay;

import android.app.Application;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.tunnel.web.ProxyTestSupport;
import com.lanverio.mao.service.AgentX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The clean_wifi_overlay window is added while any of X101, X102, X114 is on and
 * removed once all are off.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayWindowTest {

	private Application app;
	private ServiceController<AgentX> service;

	@Before
	public void setUp() throws Exception {
		app = OverlayTestSupport.reset();
	}

	@After
	public void tearDown() {
		ProxyTestSupport.finish(service);
	}

	private boolean shown() {
		return OverlayTestSupport.windows(service).stream()
				.anyMatch(v -> v.findViewById(R.id.disconnectOverlay) != null);
	}

	@Test
	public void windowFollowsTheThreeSettings() throws Exception {
		service = OverlayTestSupport.start();
		ProxyTestSupport.await("window added on start", this::shown);

		AppPreferences.putBoolean(app, "X101", false);
		AppPreferences.putBoolean(app, "X102", false);
		AppPreferences.putBoolean(app, "X114", false);
		OverlayTestSupport.toggle(app, "OVERLAY_DISSCONECT_VISIBILITY", false);
		ProxyTestSupport.await("window removed", () -> !shown());

		AppPreferences.putBoolean(app, "X102", true);
		OverlayTestSupport.toggle(app, "OVERLAY_BOOSTING_VISIBILITY", true);
		ProxyTestSupport.await("window added again", this::shown);
	}
}
