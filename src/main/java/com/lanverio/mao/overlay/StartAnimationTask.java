/*
 * Clears any running animation on the overlay, sets its icon drawable, and then starts
 * slideInAnimation, in that order.
 */
package com.lanverio.mao.overlay;

import com.lanverio.app.base.NamedRunnable;

final class StartAnimationTask extends NamedRunnable {
    final BoostedOverlay overlay;

    StartAnimationTask(BoostedOverlay overlay) {
        this.overlay = overlay;
    }

	@Override
	protected final void execute() {
        overlay.clearAnimation();
        overlay.setImageDrawable(overlay.icon);
        overlay.startAnimation(overlay.slideInAnimation);
    }
}
