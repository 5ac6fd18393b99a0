/*
 * Runs 2000 ms after the warning is shown. It stops the slide-in if it is still running and starts
 * the fade-out, whose listener hides the view.
 */
package com.lanverio.mao.overlay;

import com.lanverio.app.base.NamedRunnable;

final class WillDisconnectFadeOutTask extends NamedRunnable {
    final WillDisconnectOverlay owner;
    WillDisconnectFadeOutTask(WillDisconnectOverlay owner) {
        this.owner = owner;
    }
    @Override
    protected void execute() {
        owner.clearAnimation();
        owner.startAnimation(owner.fadeOutAnimation);
    }
}
