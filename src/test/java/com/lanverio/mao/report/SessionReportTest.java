package com.lanverio.mao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanverio.agent.sdk.Types;
import com.lanverio.android.apps.analytics.AnalyticsTracker;
import com.lanverio.android.apps.analytics.DispatchRecord;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the reporter's clock reads follow Robolectric's clock
@Config(instrumentedPackages = "com.lanverio.mao.report")
public class SessionReportTest {

	private static DispatchRecord[] records() {
		return AnalyticsTracker.getInstance().getDispatcher().getRecords();
	}

	private static void idleSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void vodSessionStartStopQueuesPlayReportWithPlayedTime() {
		TaskScheduler timer = new TaskScheduler(ThreadType.MAIN, "SessionReportTest");
		timer.start();
		Intent intent = new Intent().putExtra(Types.Extra.AGENT_TIMESTAMP.name(), 1L);
		// as service.Reporter.createPlayReport does
		ReportHandle handle = SessionReporter.create(timer, Types.MediaType.VIDEO, false, false, intent, null);
		handle.setScreenState(true);
		handle.setSessionTime(0L);
		handle.startReport();
		assertTrue(handle.getPlayReport() instanceof ReportPlayVod);

		handle.setReportData(PlayEvent.PREPARED);
		handle.setReportData(PlayEvent.PLAYING);
		idleSeconds(4);
		handle.setReportData(PlayEvent.BUFFERING_START);
		idleSeconds(2);
		handle.setReportData(PlayEvent.BUFFERING_END);
		handle.stopReport();
		idleSeconds(1);
		// session stops: played-time accounting ends, then the report is dispatched
		handle.resetReport();
		idleSeconds(5);
		int before = records().length;
		handle.setAllowAns(true);

		DispatchRecord[] all = records();
		assertEquals(before + 1, all.length);
		DispatchRecord queued = all[before];
		assertEquals("AAT", queued.label);
		ReportPlayVod report = (ReportPlayVod) queued.report;
		assertNotSame(handle.getPlayReport(), report);
		assertEquals(7L, report.getPlayPlayingTime());
		assertEquals("PLAYING", report.getPlayEndState());
		assertEquals(1, report.getPlayBufferingCount());
		assertEquals(2L, report.getPlayAccBufferingTime());
		timer.stop();
	}

	@Test
	public void dataReportQueuesCodes10To100AsAdAnd200AsAb() {
		Reporter reporter = SessionReporter2.create(Types.MediaType.DATAX, null);
		int before = records().length;

		reporter.report2(10);
		reporter.report2(20);
		reporter.report2(100);
		reporter.report2(200);
		reporter.report2(30);

		DispatchRecord[] all = records();
		assertEquals(before + 4, all.length);
		assertEquals("AD", all[before].label);
		assertEquals("AD", all[before + 2].label);
		assertEquals("AB", all[before + 3].label);
		assertTrue(all[before + 3].report instanceof ReportPlayX);
	}
}
