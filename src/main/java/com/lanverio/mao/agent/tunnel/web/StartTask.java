/*
 * Task that closes idle connections when the network state is enabled or enabling. It then resets
 * the download and upload counts, hides the overlay, and calls setWifiLevel with 1, "AAT" and
 * null.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class StartTask extends NamedRunnable {
	final ProxyController controller;
	
	StartTask(ProxyController controller, String name) {
		super(name);
		this.controller = controller;
	}
	
	@Override
	protected final void execute() {
		if (controller.networkState.isEnabled() || controller.networkState.isEnabling()) {
            controller.closeIdleConnections();
        }
		controller.resetDownloadCount();
		controller.resetUploadCount();
		controller.boostController.hideOverlay();
		controller.dataMonitor.setWifiLevel(1, "AAT", null);
	}
}
