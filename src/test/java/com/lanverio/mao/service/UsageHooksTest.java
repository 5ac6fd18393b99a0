package com.lanverio.mao.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.standin.StandInTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * While the agent runs, Wi-Fi connect/disconnect and screen on/off reach
 * UsageTracker after the one-second debounce (the Wi-Fi and screen start marks are set and
 * cleared).
 */
@RunWith(RobolectricTestRunner.class)
public class UsageHooksTest {

	private Application app;
	private ServiceController<AgentX> service;

	@Before
	public void setUp() throws Exception {
		app = AgentServiceTestSupport.reset();
	}

	@After
	public void tearDown() {
		AgentServiceTestSupport.finish(service);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void wifiAndScreenChangesReachTheUsageTracker() throws Exception {
		service = AgentServiceTestSupport.start(null);
		network(ConnectivityManager.TYPE_WIFI);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StandInTestSupport.await("Wi-Fi start mark", () -> UiPrefs.getTime102() != 0);

		network(ConnectivityManager.TYPE_MOBILE);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StandInTestSupport.await("Wi-Fi end mark", () -> UiPrefs.getTime102() == 0 && UiPrefs.getTime106() != 0);

		send(new Intent(Intent.ACTION_SCREEN_ON));
		StandInTestSupport.await("screen start mark", () -> UiPrefs.getTime101() != 0);
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		StandInTestSupport.await("screen end mark", () -> UiPrefs.getTime101() == 0 && UiPrefs.getTime105() != 0);
	}
}
