/*
 * Passes each agent event on to the owning component. Flag bit 1048576 goes to the periodic
 * checker and bit 65536 to the session tracker, each only if present. Every event, whatever its
 * flags, goes to the controller when one is set.
 */
package com.lanverio.mao.service;

final class ComponentEventListener implements com.lanverio.mao.agent.status.AgentEventListener {
	final ServiceComponent component;
	ComponentEventListener(ServiceComponent component) {
		this.component = component;
	}

	@Override
	public final void onEvent(com.lanverio.mao.agent.status.AgentContext info) {
		if (info.hasFlag(1048576)) {
			if (component.periodicChecker != null) {
				component.periodicChecker.handleReport(info);
			}
		}
		if (info.hasFlag(65536)) {
			if (component.sessionTracker != null) {
				component.sessionTracker.setStatusReport(info);
			}
		}
		if (component.agentController != null) {
			component.agentController.postStatusReport(info);
		}
	}
}
