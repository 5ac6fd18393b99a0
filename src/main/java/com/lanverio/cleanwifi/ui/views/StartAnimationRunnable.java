/*
 * Runnable whose run starts the trace's shared animator, so whoever schedules it decides when the
 * reveal begins.
 */
package com.lanverio.cleanwifi.ui.views;

final class StartAnimationRunnable implements Runnable {
    final TodayTrace trace;

    StartAnimationRunnable(TodayTrace trace) {
        this.trace = trace;
    }

    public final void run() {
        trace.animator.start();
    }
}
