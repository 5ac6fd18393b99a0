package com.lanverio.mao.agent.tunnel.web;

final class ResetTask implements Runnable {
	final WifiProxyController controller;
	final boolean passCurrentAp;

	ResetTask(WifiProxyController controller) {
		this.controller = controller;
		this.passCurrentAp = true;
	}
	
	/**
	 * Retries in a single pass without waiting (count 0), skipping the current AP but including
	 * EAP entries.
	 */
	@Override
	public final void run() {
		this.controller.resetProxy(false, this.passCurrentAp, 0);
	}
}
