/*
 * Task whose execute asks the controller's boost manager to reset the proxy, passing true, true
 * and -1.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class ReconnectTask extends NamedRunnable {
	final ProxyController controller;
	
	ReconnectTask(ProxyController controller) {
		this.controller = controller;
	}
	
	@Override
	protected final void execute() {
		controller.boostManager.resetProxy(true, true, -1);
	}
}
