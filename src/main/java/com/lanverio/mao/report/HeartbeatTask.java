/*
 * On each run, refreshes the owner's traffic figures. Then, below SDK level 17 or in play-service
 * modes 1 or 4, it schedules the owner's trafficTask again after ten seconds.
 */
package com.lanverio.mao.report;

import com.lanverio.app.base.NamedRunnable;

final class HeartbeatTask extends NamedRunnable {

	final SessionReporter owner;

	HeartbeatTask(SessionReporter owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	protected final void execute() {
		owner.updateTraffic();
		if (android.os.Build.VERSION.SDK_INT < 17 || owner.report.getPlayServiceMode() == 1 || owner.report.getPlayServiceMode() == 4) {
			owner.timer.schedule(owner.trafficTask, 10000L);
		}
	}

}
