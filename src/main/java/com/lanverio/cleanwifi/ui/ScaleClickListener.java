/*
 * Answers a click on the score circle by shrinking it to 90% over 180 ms, and ScaleEndListener
 * carries the sequence on when the shrink ends.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class ScaleClickListener implements View.OnClickListener {
    final HomeCircleScoreStatsFragment panel;

    ScaleClickListener(HomeCircleScoreStatsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing unless the fragment is active; the circle is disabled first so it
        // cannot take more clicks during the shrink.
        if (panel.active) {
            panel.circleView.setEnabled(false);
            panel.textGroup.setAlpha(0.0f);
            panel.touchText.setAlpha(0.0f);
            // Stops any animation still running on the circle before the new scale is set up.
            panel.circleView.animate()
                    .cancel();
            panel.circleView.animate()
                    .scaleX(0.9f)
                    .scaleY(0.9f)
                    .setDuration(180)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new ScaleEndListener(this))
                    .start();
        }
    }
}
