package com.lanverio.mao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanverio.android.apps.analytics.AnalyticsTracker;
import com.lanverio.android.apps.analytics.DispatchRecord;
import com.lanverio.android.apps.analytics.SetupEvent;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsQueueTest {

	/** Records queued since the given count (the tracker is process-wide). */
	private static List<DispatchRecord> since(int count) {
		DispatchRecord[] all = AnalyticsTracker.getInstance().getDispatcher().getRecords();
		return new ArrayList<DispatchRecord>(Arrays.asList(all).subList(count, all.length));
	}

	private static int held() {
		return AnalyticsTracker.getInstance().getDispatcher().getRecords().length;
	}

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
	}

	@Test
	public void firstStartQueuesOneInstallReportAndLaterStartsNone() {
		Context context = RuntimeEnvironment.getApplication();
		int before = held();

		assertTrue(AnalyticsReporter.start(context));
		assertTrue(AnalyticsReporter.isStarted());
		List<DispatchRecord> first = since(before);
		assertEquals(1, first.size());
		assertEquals("SETUP", first.get(0).label);
		assertSame(SetupEvent.INSTALL, first.get(0).report);
		assertTrue(AgentPrefs.isOptionB007());

		int afterFirst = held();
		AnalyticsReporter.start(context);
		assertEquals(0, since(afterFirst).size());
	}

	@Test
	public void packageUpdateQueuesOneUpdateReport() {
		Context context = RuntimeEnvironment.getApplication();
		AnalyticsReporter.start(context);
		AgentPrefs.setOptionB008(true);
		int before = held();

		AnalyticsReporter.start(context);
		AnalyticsReporter.start(context);

		List<DispatchRecord> queued = since(before);
		assertEquals(1, queued.size());
		assertSame(SetupEvent.UPDATE, queued.get(0).report);
		assertFalse(AgentPrefs.isOptionB008());
	}

	@Test
	public void reportsKeepTheirOrderAndUiReportsWaitForEnable() {
		AnalyticsReporter.start(RuntimeEnvironment.getApplication());
		int before = held();

		assertFalse(AnalyticsReporter.addUbReport("ui-before-enable"));
		AnalyticsReporter.enable();
		assertTrue(AnalyticsReporter.addAatReport("play"));
		assertTrue(AnalyticsReporter.addBmReport("booster"));
		assertTrue(AnalyticsReporter.addUbReport("ui"));
		assertTrue(AnalyticsReporter.addDebugReport("debug"));
		assertTrue(AnalyticsReporter.addXansReport("ans"));

		List<DispatchRecord> queued = since(before);
		List<String> labels = new ArrayList<String>();
		for (DispatchRecord r : queued) {
			labels.add(r.label + ":" + r.report);
		}
		assertEquals(Arrays.asList("AAT:play", "BM:booster", "UB:ui", "DEBUG:debug", "CN:ans"), labels);
		assertEquals(com.lanverio.android.apps.analytics.DispatcherStatus.DISPATCHER_STATUS_BUSY,
				AnalyticsTracker.getInstance().getDispatcherStatus());
	}
}
