/*
 * Routes one agent report to the matching Reporter update on the scheduler. X_REPORT updates the X
 * session directly. Every other type is applied only when a play report is found for its session
 * and is still recording; unknown types are ignored.
 */
package com.lanverio.mao.service;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.report.ReportHandle;

final class ReportTask extends NamedRunnable {
	final Reporter reporter;
	final AgentContext report;
	
	ReportTask(Reporter reporter, String name, AgentContext report) {
		super(name);
		this.reporter = reporter;
		this.report = report;
	}

	@Override
	protected final void execute() {
		if (report.getType() == MessageType.X_REPORT) {
			Reporter.updateXSession(reporter, this.report);
		} else {
			ReportHandle playReport = Reporter.findReportBySession(reporter, this.report);
			// A failed lookup or a report that is no longer recording drops the update silently.
			if (playReport != null && playReport.isRecording()) {
				switch (report.getType()) {
				case AAT_STATUS:
					Reporter.updateContentTitle(playReport, this.report);
					break;
					
				case LIVE_REPORT:
					Reporter.updateLiveStats(reporter, playReport, this.report);
					break;
					
				// Profile info runs four steps in this order: ServiceEventLog.loadPlayStats, then
				// transfer stats, limit-cell state and live stats.
				case AAT_PROFILE_INFO:
					ServiceEventLog.loadPlayStats(this.report);
					Reporter.updateTransferStats(reporter, playReport, this.report);
					Reporter.updateLimitCellApplied(reporter, playReport, this.report);
					Reporter.updateLiveStats(reporter, playReport, this.report);
					break;
					
				case AAT_ACTIVE_NETWORK:
					Reporter.updateActiveNetworks(reporter, playReport, this.report);
					break;
					
				case BB_STATUS:
					Reporter.updateBbState(reporter, playReport, this.report);
					break;
				
				case LOCAL_PLAYING:
					Reporter.updateLocalFile(playReport, this.report);
					break;

				default:
					break;
				}
			}
		}
	}
}
