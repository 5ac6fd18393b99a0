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
			Reporter.handleXReport(reporter, this.report);
		} else {
			ReportHandle playReport = Reporter.findReportHandle(reporter, this.report);
			if (playReport != null && playReport.isRecording()) {
				switch (report.getType()) {
				case AAT_STATUS:
					Reporter.updatePlayerState(playReport, this.report);
					break;
					
				case LIVE_REPORT:
					Reporter.sendLiveReport(reporter, playReport, this.report);
					break;
					
				case AAT_PROFILE_INFO:
					ServiceEventLog.loadPlayStats(this.report);
					Reporter.handleProfileInfo(reporter, playReport, this.report);
					Reporter.updateProfile(reporter, playReport, this.report);
					Reporter.sendLiveReport(reporter, playReport, this.report);
					break;
					
				case AAT_ACTIVE_NETWORK:
					Reporter.handleActiveNetwork(reporter, playReport, this.report);
					break;
					
				case BB_STATUS:
					Reporter.handleBatteryStatus(reporter, playReport, this.report);
					break;
				
				case LOCAL_PLAYING:
					Reporter.handleLocalPlaying(playReport, this.report);
					break;

				default:
					break;
				}
			}
		}
	}
}
