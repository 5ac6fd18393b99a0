/*
 * Writes each animated value of a running ValueAnimator into the fragment's score text as a
 * string, so the shown score counts through the animation.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.ValueAnimator;

final class CounterUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HomeCircleScoreStatsFragment panel;
    CounterUpdateListener(HomeCircleScoreStatsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        panel.scoreText.setText(String.valueOf(animation.getAnimatedValue()));
    }
}
