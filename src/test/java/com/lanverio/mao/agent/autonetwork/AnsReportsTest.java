package com.lanverio.mao.agent.autonetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanverio.android.apps.analytics.AnalyticsTracker;
import com.lanverio.android.apps.analytics.DispatchRecord;
import com.lanverio.mao.agent.wifi.ans.component.SignalQuality;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.report.XANSReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WifiSessionReporter reports the engine's session events through
 * AnalyticsReporter, each with the AP it was about.
 */
@RunWith(RobolectricTestRunner.class)
public class AnsReportsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AnsTestSupport ans;

	@Before
	public void setUp() throws Exception {
		ans = new AnsTestSupport();
		AnalyticsReporter.start(ans.app);
	}

	@After
	public void tearDown() {
		ans.stop();
	}

	private XANSReport lastSessionReport(int since) {
		DispatchRecord[] all = AnalyticsTracker.getInstance().getDispatcher().getRecords();
		XANSReport last = null;
		for (int i = since; i < all.length; i++) {
			if (all[i].report instanceof XANSReport) {
				last = (XANSReport) all[i].report;
			}
		}
		return last;
	}

	@Test
	public void endedWifiSessionIsReportedWithItsAp() throws Exception {
		int before = AnalyticsTracker.getInstance().getDispatcher().getRecords().length;
		ans.serve(folder.newFolder(), "{\"bytes\":4000000}");
		ans.connect("ReportNet", "00:11:22:33:44:cc", -55);
		ans.start();
		ans.await("the probe's result", () -> ans.handler.notifier.getWifiStatus() == SignalQuality.GOOD);

		ans.disconnect();

		ans.await("the session report", () -> lastSessionReport(before) != null && "ReportNet".equals(lastSessionReport(before).ssid));
		XANSReport report = lastSessionReport(before);
		assertNotNull(report.sessionId);
		assertEquals("00:11:22:33:44:cc", report.bssid);
		// The session's end (exit code 80) still carries the AP's link speed (AnsTestSupport.connect: 54).
		ans.await("the session end's report", () -> lastSessionReport(before).exitCode == 80);
		assertEquals(54, lastSessionReport(before).linkspd);
	}
}
