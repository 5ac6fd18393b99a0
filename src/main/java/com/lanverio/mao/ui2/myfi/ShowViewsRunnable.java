/*
 * Makes the countdown, ring and label visible, slides the label up into place, and schedules the
 * overlay reset for 3500 ms later.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;

final class ShowViewsRunnable implements Runnable {
    final MyfiOverlay parentView;

    ShowViewsRunnable(MyfiOverlay parentView) {
        this.parentView = parentView;
    }

    @Override
    public final void run() {
        parentView.countdownView.setVisibility(View.VISIBLE);
        parentView.ringView.setVisibility(View.VISIBLE);
        parentView.labelView.setVisibility(View.VISIBLE);
        parentView.labelView.startAnimation(parentView.slideFromRight);
        // If this reset is still pending, reset() removes it, and so does a second tap through
        // OverlayClickListener.
        parentView.handler.postDelayed(parentView.resetTask, 3500);
    }
}
