/*
 * Posted 2000 ms after an accepted SHOW. It cancels any running slide-in and starts the owner's
 * fade-out, whose listener then finishes the hide.
 */
package com.lanverio.mao.overlay;

import com.lanverio.app.base.NamedRunnable;

final class AutoConnectFadeOutTask extends NamedRunnable {
	final AutoConnectOverlay owner;
	AutoConnectFadeOutTask(AutoConnectOverlay owner) {
		this.owner = owner;
	}
	@Override
	protected void execute() {
		owner.clearAnimation();
		owner.startAnimation(owner.fadeOutAnimation);
	}
}
