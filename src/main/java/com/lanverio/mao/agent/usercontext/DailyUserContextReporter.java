package com.lanverio.mao.agent.usercontext;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.carrot.events.AnsDebugReport;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.AppSummaryDatabase;
import com.lanverio.mao.agent.scan.db.AppUsageRecord;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.network.NetListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Records per-app traffic on start and screen-on, and once a day snapshots the installed user
 * apps and hands them as a DailyUserContextReport to the debug report (debug builds only have
 * one).
 */
public final class DailyUserContextReporter {
	private final String logTag = "XDailyUserContextReporter@" + Integer.toHexString(hashCode());
	private final Context context;
	final TaskScheduler scheduler;
	private final NetListener network;
	private final AnsDebugReport debugReport;
	private final DailyContextCheckTask checkTask;
	volatile boolean started = false;
	/** Day (yyyy-MM-dd) of the last report, empty before the first. */
	private String reportedDay = "";

	public DailyUserContextReporter(Context context, TaskScheduler scheduler, NetListener network, AnsDebugReport debugReport) {
		this.context = context;
		this.scheduler = scheduler;
		this.network = network;
		this.debugReport = debugReport;
		this.checkTask = new DailyContextCheckTask(this);
	}

	public final void start() {
		started = true;
		scheduler.cancel(checkTask);
		scheduler.post(checkTask);
	}

	public final void stop() {
		started = false;
		scheduler.cancel(checkTask);
	}

	public final void onScreenOn() {
		if (started) {
			scheduler.cancel(checkTask);
			scheduler.post(checkTask);
		}
	}

	final void check() {
		AppSummaryDatabase store = AgentDatabases.getTrafficStore();
		if (store == null) return;
		long now = System.currentTimeMillis();
		store.recordTraffic(now, network.isAvailable(ConnectivityManager.TYPE_WIFI));

		String today = DateUtil.formatDate(now, "yyyy-MM-dd");
		if (today.equals(reportedDay)) return;
		reportedDay = today;
		store.saveAppSnapshots();

		DailyUserContextReport report = new DailyUserContextReport();
		report.actLogVer = String.valueOf(EventLogger.logVersion);
		report.evtTime = now;
		StringBuilder sb = new StringBuilder();
		ArrayList cache = store.getCache();
		if (cache != null) {
			for (Iterator it = new ArrayList(cache).iterator(); it.hasNext();) {
				AppUsageRecord r = (AppUsageRecord) it.next();
				if (!today.equals(r.sDate)) continue;
				if (sb.length() > 0) sb.append(';');
				sb.append(r.appPkg).append(':').append(r.appName).append(':').append(r.totalRXBytes);
			}
		}
		report.appList = sb.toString();
		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag, "UCTXLog daily report " + report.evtTime);
		}
		if (debugReport != null) {
			debugReport.sendReport(report);
		}
	}
}
