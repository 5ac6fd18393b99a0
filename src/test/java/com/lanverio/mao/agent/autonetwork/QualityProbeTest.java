package com.lanverio.mao.agent.autonetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.wifi.ans.component.SignalQuality;
import com.lanverio.standin.StandInServer;
import com.lanverio.standin.StandInTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Wi-Fi quality probe (CocoaSession) downloads from the stand-in of
 * nes.service.example on the Wi-Fi network and its result reaches the status notification.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityProbeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AnsTestSupport ans;

	@Before
	public void setUp() throws Exception {
		ans = new AnsTestSupport();
	}

	@After
	public void tearDown() {
		ans.stop();
	}

	@Test
	public void quickDownloadWithCookieScoresTheWifiAndKeepsIt() throws Exception {
		// 4 MB: fast on any clock the test runs (the probe measures on the app's clock).
		ans.serve(folder.newFolder(), "{\"bytes\":4000000}");
		ans.connect("HomeNet", "00:11:22:33:44:55", -50);
		ans.start();

		ans.await("the probe's result on the status notification",
				() -> ans.handler.notifier.getWifiStatus() == SignalQuality.GOOD && ans.notification(4) != null);
		List<StandInServer.Received> probes = StandInTestSupport.on(ans.server, "nes.service.example");
		assertEquals("/bget.php", probes.get(0).path);
		assertEquals("HomeNet", probes.get(0).query.get("ssid"));
		assertEquals("00:11:22:33:44:55", probes.get(0).query.get("bssid"));
		assertTrue(ans.title(4).startsWith("HomeNet "));
		// Kept: no disconnect message, the AP is not put aside.
		assertFalse(ans.overlaySent("WillDisconnectOverlaySHOW"));
		assertFalse(ans.handler.networkManager.isDisabledNetwork("HomeNet"));
	}

	@Test
	public void replyWithoutTheCookieIsACaptivePortal() throws Exception {
		ans.serve(folder.newFolder(), "{\"cookie\":false}");
		ans.connect("CafeNet", "00:11:22:33:44:66", -50);
		ans.start();

		// The status is set just before the auth notification replaces the one shown.
		ans.await("the need-auth notification", () -> ans.handler.notifier.getWifiStatus() == SignalQuality.NEEDAUTH
				&& ans.notification(4) != null
				&& ("CafeNet " + ans.app.getString(R.string.x_wifi_noti_title_needauth)).equals(ans.title(4)));
		assertEquals("CafeNet " + ans.app.getString(R.string.x_wifi_noti_title_needauth), ans.title(4));
	}
}
