/*
 * Watchdog probe run on the watched message queue; debug builds also log that queue's state.
 */
package com.lanverio.app.base;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.ServiceLog;

final class CheckTask extends NamedRunnable {
	
	final WatchdogHandler owner;

	CheckTask(WatchdogHandler owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	protected final void execute() {
		
		if (AgentConfig.isDebug()) {
			ServiceLog.logDebug("PROJX", this.owner.tag, 
					"check: " + owner.messageQueue.describeQueue());
		}

		// Reaching this means the message thread is responsive, so the pending stall report is
		// cancelled.
		this.owner.watchdogQueue.removeTask(this.owner.timeoutTask);
	}
}
