/*
 * Worker task posted by refreshBoostState that reloads the boost mode. It then tells the boost
 * controller to show its overlay when the mode is manual, and to hide it otherwise.
 */
package com.lanverio.mao.overlay;

import com.lanverio.app.base.NamedRunnable;

final class BoostStateTask extends NamedRunnable {
    final OverlayManager manager;

    BoostStateTask(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        BoostOverlay.loadMode();
        if (BoostOverlay.isManual()) {
            manager.controller.handleAction("BoostOverlay_SHOW");
        } else {
            manager.controller.handleAction("BoostOverlay_HIDE");
        }
    }
}
