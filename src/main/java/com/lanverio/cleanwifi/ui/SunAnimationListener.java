/*
 * Runs when the sun view's animation completes: it logs whether trace data is ready, starts the
 * trace animation in the direction given by the sun's tag, and schedules the sun's clicks to be
 * re-enabled.
 */
package com.lanverio.cleanwifi.ui;

import com.lanverio.cleanwifi.ui.views.CompletionListener;
import com.lanverio.mao.log.Logger;

final class SunAnimationListener implements CompletionListener {

    final TodayHistoryFragment fragment;

    SunAnimationListener(TodayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete() {
        Logger.logDebug("PROJX", this.fragment.tag,
                "TodaySun onStartAnimationEnd " + this.fragment.traceView.isDataReady());
        // The argument is true when the tag is upTag, meaning the sun was just shown, and false
        // after a hide.
        this.fragment.traceView.startAnimation(this.fragment.sunView.getTag().equals(this.fragment.upTag));
        if (this.fragment.getView() != null) {
            // Clicks come back 1000 ms later; if the fragment has no view, the sun stays
            // unclickable.
            this.fragment.getView().postDelayed(
                    new EnableClickRunnable(this), 1000);
        }
    }
}
