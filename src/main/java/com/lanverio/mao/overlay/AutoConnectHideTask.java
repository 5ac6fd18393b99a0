/*
 * Hides the auto-connect overlay at once, without a fade, when some other event interrupts it.
 */
package com.lanverio.mao.overlay;

final class AutoConnectHideTask implements Runnable {
	final AutoConnectOverlay owner;
	AutoConnectHideTask(AutoConnectOverlay owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.clearAnimation();
		owner.showing = false;
		owner.setImageDrawable(null);
	}
}
