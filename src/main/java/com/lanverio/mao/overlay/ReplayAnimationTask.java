/*
 * Restarts a boosted overlay's fade-out, clearing any running animation first so the fade-out
 * plays again from its beginning.
 */
package com.lanverio.mao.overlay;

import com.lanverio.app.base.NamedRunnable;

final class ReplayAnimationTask extends NamedRunnable {
    final BoostedOverlay overlay;

    ReplayAnimationTask(BoostedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    protected final void execute() {
        overlay.clearAnimation();
        overlay.startAnimation(overlay.fadeOutAnimation);
    }
}
