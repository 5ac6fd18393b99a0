package com.lanverio.mao.agent.autonetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.DailyApRecord;
import com.lanverio.mao.agent.scan.db.DailyCleanRecord;
import com.lanverio.mao.agent.scan.db.EventRecord;
import com.lanverio.mao.agent.scan.db.ScanRecord;
import com.lanverio.mao.agent.wifi.ans.component.SignalQuality;
import com.lanverio.mao.device.DateUtil;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Wi-Fi session the engine measured goes to the scan stores when it ends,
 * each row with the AP's SSID and BSSID in their own columns.
 */
@RunWith(RobolectricTestRunner.class)
public class AnsStoresTest {

	private static final String SSID = "StoreNet";
	private static final String BSSID = "00:11:22:33:44:99";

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
	public void endedSessionIsStoredUnderItsSsidAndBssid() throws Exception {
		ans.serve(folder.newFolder(), "{\"bytes\":4000000}");
		ans.connect(SSID, BSSID, -55);
		ans.start();
		ans.await("the probe's result", () -> ans.handler.notifier.getWifiStatus() == SignalQuality.GOOD);

		ans.disconnect();
		// The engine writes the event, the AP's row and then its daily record, on its own thread.
		ans.await("the session's rows", () -> AgentDatabases.getBssidStore().getEntryByBssid(BSSID) != null
				&& !AgentDatabases.getWeekStatStore().getEvents().isEmpty()
				&& AgentDatabases.getDailyApDatabase().getRecord(BSSID) != null);

		ScanRecord ap = AgentDatabases.getBssidStore().getEntryByBssid(BSSID);
		assertEquals(SSID, ap.ssid);
		DailyApRecord daily = AgentDatabases.getDailyApDatabase().getRecord(BSSID);
		assertNotNull(daily);
		assertEquals(SSID, daily.ssid);
		ArrayList events = AgentDatabases.getWeekStatStore().getEvents();
		EventRecord event = (EventRecord) events.get(events.size() - 1);
		assertEquals(BSSID, event.bssid);
		assertEquals(SSID, event.ssid);
		assertEquals(WifiEvent.disconnected.name(), event.reason);
	}

	@Test
	public void screenOffWithoutWifiWritesNoEpochLongCleanTime() throws Exception {
		ans.start();
		assertTrue(ans.handler.policy.isActive());

		ans.systemEvent(new Intent(Intent.ACTION_SCREEN_OFF));
		// The screen-off task suppresses the connector after the decider wrote what it writes.
		ans.await("the screen-off handling", () -> !ans.handler.policy.isActive());

		DailyCleanRecord today = AgentDatabases.getConnectionStore().getSummary(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
		// No idle period had started: at most a day's worth of seconds, not the seconds since 1970.
		assertTrue("today's clean time " + (today == null ? null : today.cellConnectedFor), today == null || today.cellConnectedFor < 86400L);
	}
}
