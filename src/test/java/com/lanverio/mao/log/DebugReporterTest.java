package com.lanverio.mao.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanverio.android.apps.analytics.AnalyticsTracker;
import com.lanverio.android.apps.analytics.DispatchRecord;
import com.lanverio.android.apps.analytics.ShipdockDebugReport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugReporterTest {

	private final List<String> notified = new ArrayList<String>();

	@Before
	public void setUp() {
		DebugReporter.clear();
		DebugReporter.reportOnce("prime", false, 0, 0);
		DebugReporter.clear();
		DebugReporter.setListener(new ReportListener() {
			@Override
			public void onReport(String report, int code) {
				notified.add(code + ":" + report);
			}
		});
	}

	/** The DEBUG reports queued since the given count, as the JSON of their DebugReport. */
	private static List<JsonObject> debugReportsSince(int count) {
		DispatchRecord[] all = AnalyticsTracker.getInstance().getDispatcher().getRecords();
		List<JsonObject> reports = new ArrayList<JsonObject>();
		for (int i = count; i < all.length; i++) {
			assertEquals("DEBUG", all[i].label);
			assertTrue(all[i].report instanceof ShipdockDebugReport);
			reports.add(JsonParser.parseString(new Gson().toJson(all[i].report)).getAsJsonObject().getAsJsonObject("report"));
		}
		return reports;
	}

	private static int held() {
		return AnalyticsTracker.getInstance().getDispatcher().getRecords().length;
	}

	@Test
	public void sameTextTwiceIsSentOnceWithDeviceAndEventLog() {
		Context context = RuntimeEnvironment.getApplication();
		ServiceEventLog.recordSelection(ServiceEvent.SCREEN_ON, context, "from-test");
		int before = held();

		Throwable error = new IllegalStateException("boom");
		DebugReporter.reportError("Reporter", error, 42);
		DebugReporter.reportError("Reporter", error, 42);

		List<JsonObject> sent = debugReportsSince(before);
		assertEquals(1, sent.size());
		JsonObject report = sent.get(0);
		assertTrue(report.get("message").getAsString().startsWith("#1/1 ["));
		assertTrue(report.get("message").getAsString().contains("IllegalStateException: boom"));
		assertEquals(42L, report.get("dbgCode").getAsLong());
		assertFalse(report.get("model").getAsString().isEmpty());
		assertFalse(report.get("memory").getAsString().isEmpty());
		// the service event log lists the recorded event with its detail
		String service = report.get("service").getAsString();
		assertTrue(service, service.contains("screen_on from-test"));
		assertTrue(service, service.contains("create: "));
		assertEquals(1, notified.size());
		assertTrue(notified.get(0).startsWith("60000:#1/1 "));
	}

	@Test
	public void onlyTheFirstThreeDistinctErrorsReachTheListenerAndPlainReportsNever() {
		int before = held();
		for (int i = 0; i < 4; i++) {
			DebugReporter.reportErrorDefault("error " + i, new RuntimeException());
		}
		DebugReporter.report("plain");
		assertEquals(5, debugReportsSince(before).size());
		assertEquals(3, notified.size());
		assertTrue(notified.get(2).contains("error 2"));
	}

	@Test
	public void reportDebugSendsEveryCall() {
		int before = held();
		DebugReporter.reportDebug("detail", 7, 8, 1, "sec", "sub", "label", "sublabel", 2, "rt", "desc", 5);
		DebugReporter.reportDebug("detail", 7, 8, 1, "sec", "sub", "label", "sublabel", 2, "rt", "desc", 5);

		List<JsonObject> sent = debugReportsSince(before);
		assertEquals(2, sent.size());
		assertEquals(7, sent.get(1).get("code").getAsInt());
		assertEquals("label", sent.get(1).get("label").getAsString());
		assertEquals(1, sent.get(1).get("dbgmail_flag").getAsInt());
		assertTrue(notified.isEmpty());
	}

	@Test
	public void stopEventsKeepTheLastOfEachType() {
		ServiceEventLog.recordStop("Test", "first", StopEvent.values()[0]);
		ServiceEventLog.recordStop("Test", "second", StopEvent.values()[0]);

		String dump = ServiceEventLog.dumpStopEvents();
		assertFalse(dump.contains("first"));
		assertTrue(dump.contains("] second " + StopEvent.values()[0]));
	}
}
