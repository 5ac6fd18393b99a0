/*
 * Completes reset(): when the overlay's 300 ms fade-out ends and cancelled is false, it stops the
 * arc and collapses the overlay. It also restores the arc angles and the counters of 5 ticks and 4
 * pulses, and rebuilds the child list in the constructor's order.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.animation.Animation;
import com.lanverio.mao.log.Logger;

final class ResetAnimationListener implements Animation.AnimationListener {
    final MyfiOverlay parentView;

    ResetAnimationListener(MyfiOverlay parentView) {
        this.parentView = parentView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        parentView.animating = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        Logger.logDebug("Myfi", "MyfiOverlay", "overlay reset");
        parentView.animating = false;
        // When cancelled is set, only the animating flag is lowered.
        if (!parentView.cancelled) {
            // With arcState.animating false, the dot, ring and label draw nothing, and both
            // reset() and ResetOverlayRunnable do nothing.
            parentView.arcState.animating = false;
            parentView.expanded = false;
            parentView.arcState.offset = 0.0f;
            parentView.arcState.startAngle = 270;
            parentView.arcState.sweepAngle = 0.0f;
            // These values match the field initialisers, so the next countdown and pulse run start
            // from the same counts.
            parentView.tickCount = 5;
            parentView.pulseCount = 4;
            // The same instances are re-added in the same order, which keeps the drawing order and
            // keeps the ring's click listener.
            parentView.removeAllViews();
            parentView.addView(parentView.ringView);
            parentView.addView(parentView.rippleView);
            parentView.addView(parentView.dotView);
            parentView.addView(parentView.countdownView);
            parentView.addView(parentView.labelView);
            MyfiMarker marker = parentView.callback;
        }
    }
}
