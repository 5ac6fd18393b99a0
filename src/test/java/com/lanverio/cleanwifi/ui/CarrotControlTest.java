package com.lanverio.cleanwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanverio.cleanwifi.MainActivity;
import com.lanverio.cleanwifi.MainScreenTestSupport;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.ui2.UiPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The "find better Wi-Fi" control on the home tab. The engine is played by
 * broadcasts as CarrotEngine sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrotControlTest {

	private Application app;
	private ActivityController<MainActivity> controller;
	private ExecutorService executor;
	private final List<Intent> uiRequests = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
		UiPrefs.setLastUpdate(System.currentTimeMillis());
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
		// The control's refresh loop is an AsyncTask; it gets its own thread here, so a loop
		// another test left running cannot hold it in the serial queue.
		executor = Executors.newCachedThreadPool();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				uiRequests.add(intent);
			}
		}, new IntentFilter("com.lanverio.cleanwifi.carrot.UI"));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		executor.shutdownNow();
	}

	private void engine(CarrotPhase phase, String value) {
		Intent intent = new Intent("com.lanverio.cleanwifi.carrot.ENGINE");
		intent.putExtra(phase.name(), value);
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the main screen and returns its find Wi-Fi control. */
	private CarrotUI startCarrot() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("homeFragment");
		return (CarrotUI) ((ViewGroup) home.rootView.findViewById(R.id.carrot_container)).getChildAt(0);
	}

	/** The control redraws on its own ticks (about once a second); waits up to 10 s for the text. */
	private void waitForText(TextView view, int res) throws InterruptedException {
		waitForText(view, res, 500);
	}

	/** Waits for the text in up to the given number of 20 ms steps. */
	private void waitForText(TextView view, int res, int steps) throws InterruptedException {
		String wanted = app.getString(res);
		for (int i = 0; i < steps && !wanted.contentEquals(view.getText()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(wanted, view.getText().toString());
	}

	@Test
	public void tapAsksTheEngineToSearchTapAgainCancelsAndEngineStatesShow() throws Exception {
		CarrotUI carrot = startCarrot();
		TextView text = (TextView) carrot.findViewById(R.id.findTv);
		waitForText(text, R.string.carrot_findwifi);

		carrot.findViewById(R.id.findBlock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, uiRequests.size());
		assertTrue(uiRequests.get(0).getBooleanExtra(CarrotPhase.UI_CHANGE_NETWORK.name(), false));

		engine(CarrotPhase.CARROT_STATE, "\ud6c4\ubcf4 \uac80\uc0c9\uc911");
		waitForText(text, R.string.carrot_connection_finding);

		carrot.findViewById(R.id.findBlock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, uiRequests.size());
		assertTrue(uiRequests.get(1).getBooleanExtra(CarrotPhase.UI_CHANGE_NETWORK_CANCEL.name(), false));
		assertEquals(app.getString(R.string.carrot_connection_canceling), text.getText().toString());
		engine(CarrotPhase.CANCEL_DONE, "CANCEL_DONE");
		waitForText(text, R.string.carrot_findwifi);

		// The engine reports Wi-Fi: the control offers another Wi-Fi.
		engine(CarrotPhase.NETWORK_TYPE, "wifi");
		waitForText(text, R.string.carrot_findOtherWifi);

		// A search started on Wi-Fi that the engine gives up on ends in its failure text.
		carrot.findViewById(R.id.findBlock).performClick();
		engine(CarrotPhase.CARROT_STATE, "\ud6c4\ubcf4 \uac80\uc0c9\uc911");
		waitForText(text, R.string.carrot_connection_finding);
		engine(CarrotPhase.CARROT_STATE, "\uc2dc\uac04 \ucd08\uacfc");
		waitForText(text, R.string.carrot_connection_failOtherWifi);
	}

	@Test
	public void searchTheEngineSaysNothingMoreAboutEndsInFailure() throws Exception {
		CarrotUI carrot = startCarrot();
		TextView text = (TextView) carrot.findViewById(R.id.findTv);
		waitForText(text, R.string.carrot_findwifi);
		carrot.findViewById(R.id.findBlock).performClick();
		engine(CarrotPhase.CARROT_STATE, "\ud6c4\ubcf4 \uac80\uc0c9\uc911");
		waitForText(text, R.string.carrot_connection_finding);

		// The control ticks about once a second and times out after 30 ticks without news, so this
		// waits up to 2 minutes.
		waitForText(text, R.string.carrot_connection_fail, 6000);
	}

	@Test
	public void tapOnWifiWithoutBssidYetStillAsksTheEngineToSearch() throws Exception {
		// Wi-Fi is up but still associating: the connection info has no BSSID yet.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(null);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		CarrotUI carrot = startCarrot();
		TextView text = (TextView) carrot.findViewById(R.id.findTv);
		waitForText(text, R.string.carrot_findOtherWifi);

		carrot.findViewById(R.id.findBlock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, uiRequests.size());
		assertTrue(uiRequests.get(0).getBooleanExtra(CarrotPhase.UI_CHANGE_NETWORK.name(), false));
	}
}
