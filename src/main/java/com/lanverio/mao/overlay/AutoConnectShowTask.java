/*
 * Runs after an accepted SHOW. It clears any animation first so the slide-in starts fresh, then
 * sets the icon and plays the 700 ms slide.
 */
package com.lanverio.mao.overlay;

import com.lanverio.app.base.NamedRunnable;

final class AutoConnectShowTask extends NamedRunnable {
	final AutoConnectOverlay owner;
	AutoConnectShowTask(AutoConnectOverlay owner) {
		this.owner = owner;
	}
	@Override
	protected void execute() {
		owner.clearAnimation();
		owner.setImageDrawable(owner.icon);
		owner.startAnimation(owner.slideInAnimation);
	}
}
