/*
 * Each run takes one sample from the owner's bbStats and schedules bbTask after 1000 ms; once
 * bbStats becomes null, the run neither samples nor schedules.
 */
package com.lanverio.mao.report;

import com.lanverio.app.base.NamedRunnable;

final class ProgressTask extends NamedRunnable {

	final SessionReporter owner;

	ProgressTask(SessionReporter owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	protected final void execute() {
		// reschedules itself every second while stats are attached
		if (owner.bbStats != null) {
			owner.bbStats.sample();
			owner.timer.schedule(owner.bbTask, 1000L);
		}
	}

}
