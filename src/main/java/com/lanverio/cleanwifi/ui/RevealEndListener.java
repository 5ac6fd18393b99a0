/*
 * Passes a finished reveal animation to the fragment's static onRevealAnimationEnd, along with the
 * fragment this listener was built for.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.Animator;

final class RevealEndListener implements Animator.AnimatorListener {
    final HomeCircleScoreStatsFragment panel;
    RevealEndListener(HomeCircleScoreStatsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        HomeCircleScoreStatsFragment.onRevealAnimationEnd(panel);
    }

    /**
     * A cancelled reveal does not call that handler.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
