/*
 * Runnable that stops the overlay's animation, calls resetAnimation, then removes its image
 * drawable.
 */
package com.lanverio.mao.overlay;

final class ClearImageTask implements Runnable {
    final BoostedOverlay overlay;

    ClearImageTask(BoostedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
	public final void run() {
        overlay.clearAnimation();
        overlay.resetAnimation();
        overlay.setImageDrawable(null);
    }
}
