package com.lanverio.cleanwifi.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanverio.cleanwifi.MainActivity;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.autonetwork.AnsTestSupport;
import com.lanverio.mao.ui2.UiPrefs;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The home tab's "find better Wi-Fi" control drives the real engine and shows the
 * run's states, here a search that ends connected to the better network.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrotUiRunTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AnsTestSupport ans;
	private ActivityController<MainActivity> controller;
	private ExecutorService executor;

	@Before
	public void setUp() throws Exception {
		ans = new AnsTestSupport();
		UiPrefs.setLastUpdate(System.currentTimeMillis());
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
		// The control's refresh loop is an AsyncTask; it gets its own thread.
		executor = Executors.newCachedThreadPool();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		executor.shutdownNow();
		ans.stop();
	}

	@Test
	public void tapSearchesConnectsVerifiesAndShowsDone() throws Exception {
		WifiConfiguration best = new WifiConfiguration();
		best.SSID = "\"BestNet\"";
		int bestId = ans.wifi.addNetwork(best);
		WifiConfiguration weak = new WifiConfiguration();
		weak.SSID = "\"WeakNet\"";
		ans.wifi.addNetwork(weak);
		shadowOf(ans.wifi).setScanResults(Arrays.asList(AnsTestSupport.scanResult("WeakNet", "00:11:22:33:44:01", -80),
				AnsTestSupport.scanResult("BestNet", "00:11:22:33:44:02", -45)));
		ans.serve(folder.newFolder(), "{\"bytes\":4000000}");
		ans.connect("WeakNet", "00:11:22:33:44:01", -80);
		ans.start();

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("homeFragment");
		CarrotUI carrot = (CarrotUI) ((ViewGroup) home.rootView.findViewById(R.id.carrot_container)).getChildAt(0);
		final TextView text = (TextView) carrot.findViewById(R.id.findTv);
		final Set<String> shown = new LinkedHashSet<String>();

		ans.await("the control ready", () -> carrot.enabled && (carrot.findStep == CarrotState.Idle || carrot.findStep == CarrotState.Result));
		carrot.findViewById(R.id.findBlock).performClick();
		ans.await("the connect to the better network", () -> {
			shown.add(text.getText().toString());
			return shadowOf(ans.wifi).getLastEnabledNetwork() != null && shadowOf(ans.wifi).getLastEnabledNetwork().first == bestId;
		});
		ans.disconnect();
		ans.await("the old network gone", () -> ans.handler.getNetworkSource().getConnectedNetwork() == null);
		ans.connect("BestNet", "00:11:22:33:44:02", -45);

		String done = ans.app.getString(R.string.carrot_connection_done);
		ans.await("done on the control", () -> {
			shown.add(text.getText().toString());
			return shown.contains(done);
		});
		assertTrue(ans.handler.getNetworkSource().isConnected2());
	}
}
