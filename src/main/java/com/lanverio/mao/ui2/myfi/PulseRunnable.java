/*
 * Runs one pulse step. Each armed pulse lowers pulseCount by one, reposts this task 115 ms later
 * until the count reaches zero, then schedules the reset 2500 ms later. The countdown icon is
 * redrawn on each counted step.
 */
package com.lanverio.mao.ui2.myfi;

final class PulseRunnable implements Runnable {
    final MyfiOverlay parentView;

    PulseRunnable(MyfiOverlay parentView) {
        this.parentView = parentView;
    }

    @Override
    public final void run() {
        // Each counted run sets pulsed, so a reposted run does nothing unless pulsed is cleared
        // before it fires; reset() clears it.
        if (!parentView.pulsed) {
            parentView.pulsed = true;
            parentView.awaitingTick = false;
            parentView.pulseCount--;
            if (parentView.pulseCount != 0) {
                parentView.handler.postDelayed(parentView.pulseTask, 115);
            }
            else {
                parentView.handler.postDelayed(parentView.resetTask, 2500);
            }
            parentView.countdownView.invalidate();
        }
    }
}
