/*
 * Animator listener whose only action is a debug log entry when the line animation ends; start,
 * repeat and cancel do nothing.
 */
package com.lanverio.cleanwifi.ui.views;

import android.animation.Animator;

import com.lanverio.mao.log.Logger;

final class LineAnimatorListener implements Animator.AnimatorListener {
    final TodayTrace owner;

    LineAnimatorListener(TodayTrace trace) {
        owner = trace;
    }

    public final void onAnimationStart(Animator animation) {
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationEnd(Animator animation) {
        Logger.logDebug("PROJX", "TodayTrace@", "Line Value animator end");
    }

    public final void onAnimationCancel(Animator animation) {
    }
}
