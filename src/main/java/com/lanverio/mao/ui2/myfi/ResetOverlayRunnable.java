/*
 * A posted reset: it calls reset() only while the arc is animating, a condition reset() also
 * checks itself.
 */
package com.lanverio.mao.ui2.myfi;

final class ResetOverlayRunnable implements Runnable {
    final MyfiOverlay parentView;

    ResetOverlayRunnable(MyfiOverlay parentView) {
        this.parentView = parentView;
    }

    @Override
    public final void run() {
        if (parentView.arcState.animating) {
            parentView.reset();
        }
    }
}
