package com.lanverio.cleanwifi.widget;

import android.view.animation.Interpolator;

final class ProgressInterpolator implements Interpolator {
    final int steps;
    final ProgressView view;

    ProgressInterpolator(ProgressView view, int steps) {
        this.view = view;
        this.steps = steps;
    }

    @Override
    public final float getInterpolation(float input) {
        // Rounds input down to a multiple of 1/steps. With 12 steps, 0.55 gives 6/12 = 0.5, and
        // 1.0 is reached only at input 1.0.
        return ((float) Math.floor((double) (((float) this.steps) * input))) / ((float) this.steps);
    }
}
