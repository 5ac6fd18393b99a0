package com.lanverio.mao.overlay;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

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
 * Each slide-in icon shows on its event, goes away (after 2 s, or on HIDE for the
 * boosting icon) and shows again on its next event; a disabled icon ignores its event.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideInIconsTest {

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

	private ImageView icon(int id) {
		return OverlayTestSupport.windows(service).stream().map(v -> (ImageView) v.findViewById(id))
				.filter(v -> v != null).findFirst().orElse(null);
	}

	private void showsTwice(int id, String show, String hide) throws Exception {
		for (int round = 0; round < 2; round++) {
			OverlayTestSupport.send(service, show);
			ProxyTestSupport.await(show + " shown " + round, () -> icon(id).getDrawable() != null);
			if (hide != null) {
				OverlayTestSupport.send(service, hide);
			}
			ProxyTestSupport.await(show + " gone " + round, () -> icon(id).getDrawable() == null);
		}
	}

	@Test
	public void eachIconShowsOnItsEventEveryTime() throws Exception {
		service = OverlayTestSupport.start();
		ProxyTestSupport.await("window", () -> icon(R.id.disconnectOverlay) != null);

		showsTwice(R.id.disconnectOverlay, "WillDisconnectOverlaySHOW", null);
		showsTwice(R.id.boostingOverlay, "BoostingOverlaySHOW", "BoostingOverlayHIDE");
		showsTwice(R.id.autoConnectOverlay, "AutoConnectedOverlaySHOW", null);
	}

	@Test
	public void aDisabledIconIgnoresItsEvent() throws Exception {
		service = OverlayTestSupport.start();
		ProxyTestSupport.await("window", () -> icon(R.id.disconnectOverlay) != null);
		AppPreferences.putBoolean(app, "X101", false);
		OverlayTestSupport.toggle(app, "OVERLAY_DISSCONECT_VISIBILITY", false);
		// The toggle is delivered on the main looper; its refresh then goes on the overlay's queue
		// ahead of the events below.
		shadowOf(Looper.getMainLooper()).idle();

		OverlayTestSupport.send(service, "WillDisconnectOverlaySHOW");
		OverlayTestSupport.send(service, "AutoConnectedOverlaySHOW");
		ProxyTestSupport.await("auto-connect shown", () -> icon(R.id.autoConnectOverlay).getDrawable() != null);
		assertNull(icon(R.id.disconnectOverlay).getDrawable());
	}
}
