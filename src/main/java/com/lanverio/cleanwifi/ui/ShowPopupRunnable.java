/*
 * Posted by show() to run after layout. It computes the container's resting Y once, then starts
 * the container's slide-in and the backdrop's fade-in, with the fade's end clearing the popup's
 * animating flag.
 */
package com.lanverio.cleanwifi.ui;

import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;

final class ShowPopupRunnable implements Runnable {
    final Rect globalFrame, visibleFrame;

    final int offsetY;

    final HomeBgPickerPopup popup;

    ShowPopupRunnable(HomeBgPickerPopup popup, Rect appFrame, Rect realFrame, int o) {
        this.popup = popup;
        this.visibleFrame = appFrame;
        this.globalFrame = realFrame;
        this.offsetY = o;
    }

    @Override
    public final void run() {
        // compute the panel's resting position only once
        if (popup.targetY <= 0) {
            // For example, a visible bottom of 1776 and a measured height of 600 give 1176. A
            // global bottom of 1920 differs from that, so offsetY 48 is subtracted, giving 1128.
            popup.targetY = visibleFrame.bottom - popup.container.getMeasuredHeight();
            if (visibleFrame.bottom != globalFrame.bottom) {
                popup.targetY = popup.targetY - offsetY;
            }
        }

        // setListener(null) removes the HideAnimationListener left over from the previous hide,
        // which would otherwise dismiss the popup at the end of this slide.
        popup.container.animate().y(popup.targetY).setListener(null).setDuration(450)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
        // The second setListener replaces the null one, so only ShowAnimationListener is attached
        // to the fade.
        popup.backView.animate().alpha(1).setListener(null).setDuration(1300)
                .setListener(new ShowAnimationListener(this)).start();
    }
}
