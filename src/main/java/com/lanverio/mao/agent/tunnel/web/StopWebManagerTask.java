package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.app.base.NamedRunnable;

/**
* Finishes stopping the web manager.
*/
final class StopWebManagerTask extends NamedRunnable {
	final WebManager owner;

	/**
	 * @param name the task name.
	 */
	StopWebManagerTask(WebManager manager, String name) {
		super(name);
		owner = manager;
	}
	@Override
	protected final void execute() {
		if (AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", owner.tag, "stopped");
		}
		owner.stopBase();
	}
	
}
