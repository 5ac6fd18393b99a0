/*
 * Passes the end of the click's shrink animation to the fragment's static onScaleAnimationEnd,
 * reaching the fragment through the click listener that created this listener.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.Animator;

final class ScaleEndListener implements Animator.AnimatorListener {
    final ScaleClickListener clickListener;

    ScaleEndListener(ScaleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        HomeCircleScoreStatsFragment.onScaleAnimationEnd(clickListener.panel);
    }

    /**
     * A cancelled shrink never reaches that handler, so the sequence stops there.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
