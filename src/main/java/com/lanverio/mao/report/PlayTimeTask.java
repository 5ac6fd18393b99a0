package com.lanverio.mao.report;

import com.lanverio.app.base.NamedRunnable;

final class PlayTimeTask extends NamedRunnable {

	final SessionReporter owner;

	PlayTimeTask(SessionReporter owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	protected final void execute() {
		// Does nothing until lastUpdateTime is positive.
		if (0L < owner.lastUpdateTime) {
			long now = System.currentTimeMillis();
			// Elapsed time is added unless paused and playing are both true.
			if (! owner.paused || ! owner.playing) {
				owner.playTime += now - owner.lastUpdateTime;
			}
			if (0L < owner.playTime) {
				if (owner.report.getPlayServiceMode() != 2 && owner.report.getPlayServiceMode() != 3) {
					// Stored in whole seconds, for example 2500 ms becomes 2; modes 2 and 3 keep
					// their previous value.
					owner.report.setPlayPlayingTime(owner.playTime / 1000L);
				}
			}
			owner.lastUpdateTime = now;
			owner.updatePlayStats();
			owner.stopReport();
		}
	}

}
