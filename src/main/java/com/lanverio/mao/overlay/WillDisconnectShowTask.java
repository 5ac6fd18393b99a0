/*
 * Runs after an accepted warning SHOW. It clears any earlier animation, sets the icon and starts
 * the 700 ms decelerating slide-in.
 */
package com.lanverio.mao.overlay;

import com.lanverio.app.base.NamedRunnable;

final class WillDisconnectShowTask extends NamedRunnable {
    final WillDisconnectOverlay owner;
    WillDisconnectShowTask(WillDisconnectOverlay owner) {
        this.owner = owner;
    }
    @Override
    protected void execute() {
        owner.clearAnimation();
        owner.setImageDrawable(owner.icon);
        owner.startAnimation(owner.slideInAnimation);
    }
}
