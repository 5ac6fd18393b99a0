/*
 * Re-enables the circle view of the given fragment when an animation stops.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.Animator;

final class EnableButtonListener implements Animator.AnimatorListener {
    final HomeCircleScoreStatsFragment panel;

    EnableButtonListener(HomeCircleScoreStatsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        panel.circleView.setEnabled(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancellation also re-enables the circle, so an interrupted animation does not leave it
        // unclickable.
        panel.circleView.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
