/*
 * Named task that disconnects the controller's clients once no ACTIVITY-type client is left. It
 * does nothing when the controller has no client registry.
 */
package com.lanverio.mao.service;

import com.lanverio.agent.sdk.Types.ServiceType;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.ServiceLog;

final class CleanupClientsTask extends NamedRunnable {
	final AgentBinder agentController;

	CleanupClientsTask(AgentBinder controller, String name) {
		super(name);
		this.agentController = controller;
	}

	@Override
	protected final void execute() {
		if (agentController.clients != null) {
			if (agentController.clients.countByType(ServiceType.ACTIVITY) <= 0) {
				ServiceLog.logDebug("PROJX", agentController.tag, "cleanup clients");
				agentController.disconnectClient(null, false);
			}
		}
	}
}
