/*
 * Shuts the agent down in a fixed order: stop monitoring, release resources, mark the state
 * disconnected, then reset the schedule, logging "stop" first in debug builds.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;

final class StopTask extends NamedRunnable {
	final CarrotAgent agent;

	StopTask(CarrotAgent agent, String tag) {
		super(tag);
		this.agent = agent;
	}

	@Override
	protected final void execute() {
		if (AgentConfig.isDebug())
			AgentLog.logDebug("PROJX", agent.logTag, "stop");

		agent.stopMonitoring();

		agent.releaseResources();

		agent.updateStateDisconnected();

		agent.resetSchedule();
	}
}
