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
		// Does nothing until playedTimeStart is positive.
		if (0L < owner.playedTimeStart) {
			long now = System.currentTimeMillis();
			// Elapsed time is added unless seeking (reportReady) and buffer checking are both on.
			if (! owner.reportReady || ! owner.bufferCheckEnabled) {
				owner.lastPlayedTime += now - owner.playedTimeStart;
			}
			if (0L < owner.lastPlayedTime) {
				if (owner.report.getPlayServiceMode() != 2 && owner.report.getPlayServiceMode() != 3) {
					// Stored in whole seconds, for example 2500 ms becomes 2; modes 2 and 3 keep
					// their previous value.
					owner.report.setPlayPlayingTime(owner.lastPlayedTime / 1000L);
				}
			}
			owner.playedTimeStart = now;
			SessionReporter.onCheckBuffering(owner);
			owner.stopReport();
		}
	}

}
