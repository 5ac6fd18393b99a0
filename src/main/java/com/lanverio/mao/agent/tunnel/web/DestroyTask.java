package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class DestroyTask extends NamedRunnable {
	final WifiProxyController controller;
	
	DestroyTask(WifiProxyController controller, String name) {
		super(name);
		this.controller = controller;
	}
	
	/**
	 * "onDestroy" makes stopProxy2 do nothing unless the proxy was started.
	 */
	@Override
	protected final void execute() {
		this.controller.stopProxy2("onDestroy");
	}
}
