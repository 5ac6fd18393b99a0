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
		if (connected && controller.dataMonitor.isAllowedStrict(networkId) == false) {
			if (AgentConfig.isDebug()) {
				AmsLog.logError("PROJX", controller.tag, "invalid onNetworkChanged: " + networkId + " " + connected);
			}
		} else {
			boolean old = false;

            // Read before onRouteResult so it holds the previous state: route up on connect,
            // route in use (not DISABLED) on disconnect.
            old = connected ? controller.networkState.isEnabled() : !controller.networkState.isDisabled();
            
            // This task runs only for the boost network, so its coming up or going down is the
            // result of the route request.
            controller.networkState.onRouteResult(connected);
            controller.routeManager.onNetworkChanged(networkId, connected);

            if (controller.networkState.isEnabled()) {
                // Only on a fresh connection: tell the proxy switch the cell route is up and
                // start the overlay's boost (its BOOST_START and data-limit monitor).
                if (!old) {
                    controller.boostManager.onConnectivityEvent();
                    controller.boostController.startBoost();
                }

                // Every connected event, fresh or not, posts message 1002 and rechecks queued
                // requests.
                controller.handler.sendMessage(1002);
                controller.requestQueue.forEachItem(new RescheduleVisitor(this));
            } else if (!connected && old) {
            	controller.boostManager.onSettingsEvent();
            }
		}
	}
}
