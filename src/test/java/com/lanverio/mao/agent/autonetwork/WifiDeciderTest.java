package com.lanverio.mao.agent.autonetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.wifi.ans.component.SignalQuality;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WifiDecider judges each probe result and the handler acts on it: a network
 * that stays slow (after the double check) is dropped while ANS (XC1) is on and mobile data can
 * take over; with ANS off it is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDeciderTest {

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
	public void slowWifiIsDroppedWithOverlayAndDisconnectNotification() throws Exception {
		// The stand-in holds its answer back: the probe stays in REQUESTING past the level's count.
		ans.serve(folder.newFolder(), "{\"delayMs\":20000}");
		ans.connect("SlowNet", "00:11:22:33:44:77", -60);
		ans.start();

		ans.await("the drop", () -> ans.overlaySent("WillDisconnectOverlaySHOW"));
		// The status is set just before the disconnect notification replaces the one shown.
		ans.await("the disconnect notification", () -> ans.handler.notifier.getWifiStatus() == SignalQuality.DISCONNECTED
				&& ans.app.getString(R.string.x_wifi_noti_title_disconnect).equals(ans.title(4)));
		assertEquals(ans.app.getString(R.string.x_wifi_noti_title_disconnect), ans.title(4));
		// The AP is put aside until its recovery time.
		assertTrue(ans.handler.networkManager.isDisabledNetwork("SlowNet"));
	}

	@Test
	public void failingProbeKeepsTheWifiWhileAnsIsOff() throws Exception {
		AgentPrefs.setOptionXC1(false);
		ans.serve(folder.newFolder(), "{\"status\":500}");
		ans.connect("OffNet", "00:11:22:33:44:88", -60);
		ans.start();

		// After the double check fails, only the next periodic check is scheduled.
		ans.await("the double check's decision", () -> ans.server.received().size() >= 2 && !ans.handler.cocoaScheduler.isInProgress()
				&& ans.handler.cocoaScheduler.getScheduledDelay() == ans.handler.decider.getCocoaTime());
		assertFalse(ans.overlaySent("WillDisconnectOverlaySHOW"));
		assertFalse(ans.handler.networkManager.isDisabledNetwork("OffNet"));
	}
}
