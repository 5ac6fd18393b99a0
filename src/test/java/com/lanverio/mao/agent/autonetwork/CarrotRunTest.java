package com.lanverio.mao.agent.autonetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.agent.scan.db.MyFiEntry;
import com.lanverio.mao.agent.scan.db.MyFiType;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The "find better Wi-Fi" run, asked for on the local carrot.UI broadcast as the
 * in-app control, the widget and the notification send it, through CarrotEngine,
 * AutoNetworkHandler and CarrotAgent: scan, pick, connect, verify against the stand-in, report.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrotRunTest {

	private static final String WEAK = "00:11:22:33:44:01";
	private static final String BEST = "00:11:22:33:44:02";
	private static final String OTHER = "00:11:22:33:44:03";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AnsTestSupport ans;
	private final List<String> states = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> cancels = Collections.synchronizedList(new ArrayList<String>());
	private int bestId;

	@Before
	public void setUp() throws Exception {
		ans = new AnsTestSupport();
		configure("WeakNet");
		bestId = configure("BestNet");
		configure("OtherNet");
		LocalBroadcastManager.getInstance(ans.app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra(CarrotPhase.CARROT_STATE.name())) {
					states.add(intent.getStringExtra(CarrotPhase.CARROT_STATE.name()));
				}
				if (intent.hasExtra(CarrotPhase.CANCEL_DONE.name())) {
					cancels.add(intent.getStringExtra(CarrotPhase.CANCEL_DONE.name()));
				}
			}
		}, new IntentFilter("com.lanverio.cleanwifi.carrot.ENGINE"));
	}

	@After
	public void tearDown() {
		ans.stop();
	}

	private int configure(String ssid) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		return ans.wifi.addNetwork(c);
	}

	private void ui(CarrotPhase extra, boolean value) {
		Intent intent = new Intent("com.lanverio.cleanwifi.carrot.UI");
		intent.putExtra(extra.name(), value);
		LocalBroadcastManager.getInstance(ans.app).sendBroadcast(intent);
	}

	private void threeNetworksAround() {
		shadowOf(ans.wifi).setScanResults(Arrays.asList(AnsTestSupport.scanResult("WeakNet", WEAK, -80),
				AnsTestSupport.scanResult("BestNet", BEST, -45), AnsTestSupport.scanResult("OtherNet", OTHER, -60)));
	}

	/** Plays the system: when the run enables the best network, Wi-Fi moves over to it. */
	private void followTheConnect() throws Exception {
		ans.await("the connect to the best network", () -> shadowOf(ans.wifi).getLastEnabledNetwork() != null
				&& shadowOf(ans.wifi).getLastEnabledNetwork().first == bestId);
		ans.disconnect();
		ans.await("the old network gone", () -> ans.handler.networkManager.getConnectedNetwork() == null);
		ans.connect("BestNet", BEST, -45);
	}

	@Test
	public void searchConnectsToTheBestNetworkAndVerifiesIt() throws Exception {
		ans.serve(folder.newFolder(), "{\"bytes\":4000000}");
		ans.connect("WeakNet", WEAK, -80);
		threeNetworksAround();
		ans.start();

		ui(CarrotPhase.UI_CHANGE_NETWORK, true);
		followTheConnect();

		// The run reports its state before it stops.
		ans.await("done", () -> states.contains("\uc644\ub8cc") && !ans.handler.networkManager.isCarrotRunning());
		assertEquals(Arrays.asList("\ud6c4\ubcf4 \uac80\uc0c9\uc911", "\uc5f0\uacb0\uc911 " + BEST, "\uac80\uc99d\uc911", "\uc644\ub8cc"), states);
		assertEquals(BEST, ans.wifi.getConnectionInfo().getBSSID());
		assertFalse(ans.handler.networkManager.isCarrotRunning());
	}

	@Test
	public void noConfiguredNetworkInRangeReportsNoCandidate() throws Exception {
		ans.serve(folder.newFolder(), null);
		ans.connect("WeakNet", WEAK, -80);
		shadowOf(ans.wifi).setScanResults(Arrays.asList(AnsTestSupport.scanResult("Stranger", "00:11:22:33:44:09", -40)));
		ans.start();

		ui(CarrotPhase.UI_CHANGE_NETWORK, true);

		ans.await("no candidate", () -> states.contains("\ud6c4\ubcf4 \uc5c6\uc74c") && !ans.handler.networkManager.isCarrotRunning());
		assertFalse(ans.handler.networkManager.isCarrotRunning());
	}

	@Test
	public void failedVerifyReportsBadWifiAndTurnsTheWifiItSwitchedOnOffAgain() throws Exception {
		ans.serve(folder.newFolder(), "{\"status\":500}");
		ans.wifi.setWifiEnabled(false);
		threeNetworksAround();
		ans.start();

		ui(CarrotPhase.UI_CHANGE_NETWORK, true);
		ans.await("Wi-Fi switched on by the run", () -> ans.wifi.isWifiEnabled());
		Intent enabled = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		enabled.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
		ans.app.sendBroadcast(enabled);
		ans.await("the connect to the best network", () -> shadowOf(ans.wifi).getLastEnabledNetwork() != null
				&& shadowOf(ans.wifi).getLastEnabledNetwork().first == bestId);
		ans.connect("BestNet", BEST, -45);

		ans.await("bad Wi-Fi", () -> states.contains("WiFi \ubd88\ub7c9"));
		ans.await("Wi-Fi off again", () -> !ans.wifi.isWifiEnabled());
		assertTrue(ans.overlaySent("WillDisconnectOverlaySHOW"));
		assertFalse(ans.handler.networkManager.isCarrotRunning());
	}

	@Test
	public void cancelMidRunStopsItAndReportsCancelDone() throws Exception {
		ans.serve(folder.newFolder(), null);
		ans.connect("WeakNet", WEAK, -80);
		// No scan answer comes: the run stays searching.
		shadowOf(ans.wifi).setStartScanSucceeds(false);
		ans.start();
		ui(CarrotPhase.UI_CHANGE_NETWORK, true);
		ans.await("searching", () -> states.contains("\ud6c4\ubcf4 \uac80\uc0c9\uc911"));

		ui(CarrotPhase.UI_CHANGE_NETWORK_CANCEL, true);

		ans.await("cancel done", () -> cancels.contains("CANCEL_DONE"));
		assertFalse(ans.handler.networkManager.isCarrotRunning());
		// The search timeout (30 s) no longer fires.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(35));
		ans.settle();
		assertEquals(Arrays.asList("\ud6c4\ubcf4 \uac80\uc0c9\uc911"), states);
	}

	/** The carrot button of the status notification starts the run and then cancels it. */
	@Test
	public void statusNotificationButtonStartsAndCancelsTheRun() throws Exception {
		ans.serve(folder.newFolder(), null);
		ans.connect("WeakNet", WEAK, -80);
		shadowOf(ans.wifi).setStartScanSucceeds(false);
		ans.start();
		ans.await("the status notification", () -> ans.notification(4) != null);

		ans.tap(4, R.id.button);
		ans.await("searching on the button", () -> states.contains("\ud6c4\ubcf4 \uac80\uc0c9\uc911")
				&& ans.app.getString(R.string.carrot_connection_finding).equals(buttonText()));

		ans.tap(4, R.id.button);
		ans.await("cancel done", () -> cancels.contains("CANCEL_DONE"));
		assertFalse(ans.handler.networkManager.isCarrotRunning());
	}

	private String buttonText() {
		return ((android.widget.TextView) ans.view(4).findViewById(R.id.buttonTv)).getText().toString();
	}

	@Test
	public void onAMyFiNetworkTheRunIsRefused() throws Exception {
		ans.serve(folder.newFolder(), null);
		AgentPrefs.setOptionXC0(true);
		ans.connect("HomeFi", WEAK, -50);
		ans.start();
		MyWifiDatabase.getInstance(ans.app).saveRecord(new MyFiEntry(WEAK, "HomeFi", "home", System.currentTimeMillis(), MyFiType.MYFI_USER));

		ui(CarrotPhase.UI_CHANGE_NETWORK, true);
		ans.await("the refusal", () -> states.contains("\uc644\ub8cc"));

		assertEquals(ans.app.getString(R.string.carrot_not_working_in_myfi), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("\uc644\ub8cc"), states);
		assertFalse(ans.handler.networkManager.isCarrotRunning());
	}
}
