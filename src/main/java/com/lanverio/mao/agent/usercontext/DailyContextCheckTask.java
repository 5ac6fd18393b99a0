package com.lanverio.mao.agent.usercontext;

import com.lanverio.app.base.NamedRunnable;

final class DailyContextCheckTask extends NamedRunnable {
	final DailyUserContextReporter reporter;

	DailyContextCheckTask(DailyUserContextReporter reporter) {
		super("XDailyUserContext:check");
		this.reporter = reporter;
	}

	@Override
	protected final void execute() {
		if (reporter.started) {
			reporter.check();
		}
	}
}
