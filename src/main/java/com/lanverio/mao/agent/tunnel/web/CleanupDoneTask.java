package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;

final class CleanupDoneTask extends NamedRunnable {
	final CleanupTask task;
	
	CleanupDoneTask(CleanupTask task, String name) {
		super(name);
		this.task = task;
	}
	
	/**
	 * Finishes a successful cleanup on taskQueue. started is cleared first, so the event log
	 * records DISABLED and the overlay returns to NONE, ending any boost.
	 */
	@Override
	protected final void execute() {
		this.task.controller.started = false;
		this.task.controller.setState(ToggleState.DISABLED, null);
		this.task.controller.setOverlayState(ActiveMode.NONE);
		ServiceEventLog.recordSelection(ServiceEvent.X_STOPPED, this.task.controller.agentService, this.task.controller.proxyPort + " " + this.task.controller.state + " " + this.task.wifiWasEnabled);
	}
}
