/*
 * Runs CarrotAgent's periodic check and then posts agent.tag to the scheduler for 1000 ms later,
 * but only while the agent is running.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;

final class PeriodicCheckTask extends NamedRunnable {

	final CarrotAgent agent;

	PeriodicCheckTask(CarrotAgent agent, String tag) {
		super(tag);
		this.agent = agent;
	}

	@Override
	protected final void execute() {
		if (agent.running) {
			agent.doPeriodicCheckTask();

			agent.scheduler.postDelayed(agent.tag, 1000L);

		}
	}
}
