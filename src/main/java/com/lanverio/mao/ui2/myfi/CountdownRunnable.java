/*
 * Runs one countdown step. Each armed tick lowers tickCount by one and redraws the countdown icon.
 * When the count reaches zero it starts the blink and schedules either the reset after 4600 ms in
 * debug mode or the fade-out after 1400 ms otherwise.
 */
package com.lanverio.mao.ui2.myfi;

import com.lanverio.mao.service.ServiceFlags;

final class CountdownRunnable implements Runnable {
    final MyfiOverlay parentView;

    CountdownRunnable(MyfiOverlay parentView) {

        this.parentView = parentView;
    }

    @Override
    public final void run() {
        // A run counts only when ticked was cleared, and it sets ticked again, so the flag must be
        // re-armed before each tick. Starting from 5, the fifth counted run reaches zero.
        if (!parentView.ticked) {
            parentView.awaitingTick = false;
            parentView.ticked = true;
            parentView.tickCount--;
            parentView.countdownView.invalidate();
            if (parentView.tickCount == 0) {
                parentView.countdownView.startAnimation(parentView.blinkAnim);
                if (ServiceFlags.debugEnabled) {
                    parentView.handler.postDelayed(parentView.resetTask, 4600);
                }
                else {
                    parentView.handler.postDelayed(parentView.fadeTask, 1400);
                }
            }
        }
    }
}
