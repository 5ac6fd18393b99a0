package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.app.base.NamedRunnable;

/**
 * Applies one connect or disconnect event for a network id to the controller.
 */
final class NetworkChangeTask extends NamedRunnable {
	final ProxyController controller;
	
	final boolean         connected;
    final int             networkId;
	
    NetworkChangeTask(ProxyController controller, String name, boolean connected, int type) {
		super(name);
		
		this.controller = controller;
		this.connected = connected;
		this.networkId = type;
	}
	
	@Override
	protected final void execute() {
		// A connect event for an id that dataMonitor rejects is logged and otherwise ignored.
		if (connected && controller.dataMonitor.isValid(networkId) == false) {
			if (AgentConfig.isDebug()) {
				AmsLog.logError("PROJX", controller.tag, "invalid onNetworkChanged: " + networkId + " " + connected);
			}
		} else {
			boolean old = false;

            // Read before setConnected so it holds the previous state: isConnected on connect,
            // wasConnected on disconnect.
            old = connected ? controller.networkState.isConnected() : controller.networkState.wasConnected();
            
            controller.networkState.setConnected(connected);
            controller.routeManager.setNetworkState(networkId, connected);

            if (controller.networkState.isConnected()) {
                // Only on a fresh connection: pause the boost manager, mark the network available
                // and cancel boosting.
                if (!old) {
                    controller.boostManager.pause();
                    controller.networkState.setAvailable(true);
                    controller.boostController.cancelBoost();
                }

                // Every connected event, fresh or not, posts message 1002 and rechecks queued
                // requests.
                controller.handler.sendEmptyMessage(1002);
                controller.requestQueue.visitAll(new RescheduleVisitor(this));
            } else if (!connected && !old) {
            	controller.boostManager.resume();
            	if (controller.boostController.isStopped()) {
                	controller.networkState.setPending(null);
                } else {
                    controller.networkState.setAvailable(false);
                }	
            }
		}
	}
}
