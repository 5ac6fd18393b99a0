/*
 * Visitor that disconnects each visited request through the controller and returns false for every
 * item.
 */
package com.lanverio.mao.agent.tunnel.web;

final class RemoveVisitor implements ItemVisitor {
	final ProxyController controller;
	
	RemoveVisitor(ProxyController controller) {
		this.controller = controller;
	}

	@Override
	public final boolean visit(DownloadRequest item) {
		controller.disconnect(item);
		return false;
	}
}
