package com.lanverio.mao.agent.carrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.service.AgentReceiver;
import com.lanverio.mao.service.AgentServiceTestSupport;
import com.lanverio.mao.service.AgentX;
import com.lanverio.standin.StandInTestSupport;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The home-screen widget. A tap starts the agent with lanverio.intent.action.CARROT,
 * the agent starts the "find better Wi-Fi" run, and the widget draws the run's progress and goes
 * back to idle 2 s after the run ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarrotWidgetTest.ProviderWideUpdates.class)
public class CarrotWidgetTest {

	/**
	 * Robolectric's widget host lacks updateAppWidget(ComponentName, ..); as the system does, it
	 * applies the views to every widget of that provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class ProviderWideUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;
	private AppWidgetManager widgets;
	private ServiceController<AgentX> service;

	@Before
	public void setUp() throws Exception {
		app = AgentServiceTestSupport.reset();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("WeakNet");
		shadowOf(info).setBSSID("00:11:22:33:44:01");
		shadowOf(info).setRssi(-80);
		shadowOf(wifi).setConnectionInfo(info);
		// The search gets no scan answer, so it runs until its 30 s limit.
		shadowOf(wifi).setStartScanSucceeds(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		shadowOf(cm).setActiveNetworkInfo(ni);
		widgets = AppWidgetManager.getInstance(app);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		StandInTestSupport.stop(null);
	}

	private static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 60_000_000_000L;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static int agentReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			BroadcastReceiver r = w.getBroadcastReceiver();
			if (r.getClass() == AgentReceiver.class) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void tapStartsTheAgentsRunAndTheWidgetFollowsIt() throws Exception {
		int id = shadowOf(widgets).createWidget(CarrotWidget.class, R.layout.carrot_widget);
		View view = shadowOf(widgets).getViewFor(id);
		assertEquals(app.getString(R.string.carrot_findwifi), ((TextView) view.findViewById(R.id.txWidget)).getText().toString());

		view.findViewById(R.id.widget_bg_iv).performClick();
		Intent tap = shadowOf(app).getNextStartedService();
		assertNotNull(tap);
		assertEquals("lanverio.intent.action.CARROT", tap.getAction());
		assertEquals(AgentX.class.getName(), tap.getComponent().getClassName());

		// The system starts the agent with the tap's intent.
		int before = agentReceivers();
		service = Robolectric.buildService(AgentX.class, tap).create();
		await("the agent", () -> agentReceivers() > before);
		service.startCommand(0, 1);

		await("the search on the widget", () -> app.getString(R.string.carrot_connection_finding)
				.equals(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.txWidget)).getText().toString()));
		assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_progress_search).getVisibility());

		// The search ends at its limit; 2 s later the widget is idle again.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		await("the failure on the widget", () -> app.getString(R.string.carrot_connection_fail)
				.equals(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.txWidget)).getText().toString()));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		await("the idle widget", () -> app.getString(R.string.carrot_findwifi)
				.equals(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.txWidget)).getText().toString()));
	}

	@Test
	public void removingTheLastWidgetStopsTheAgentWhenNoOptionNeedsIt() throws Exception {
		AgentPrefs.setOptionXC1(false);
		shadowOf(widgets).createWidget(CarrotWidget.class, R.layout.carrot_widget);

		// The system tells the provider its last widget is gone.
		Intent disabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		disabled.setComponent(new ComponentName(app, CarrotWidget.class));
		app.sendBroadcast(disabled);
		shadowOf(Looper.getMainLooper()).idle();

		Intent stopped = shadowOf(app).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(AgentX.class.getName(), stopped.getComponent().getClassName());
	}
}
