/*
 * Fades the countdown icon and the network label out together using the shared clickFadeOut
 * animation; its ClickedFadeListener then switches the overlay to the clicked state.
 */
package com.lanverio.mao.ui2.myfi;

final class FadeOutRunnable implements Runnable {
    final MyfiOverlay parentView;

    FadeOutRunnable(MyfiOverlay parentView) {
        this.parentView = parentView;
    }

    @Override
    public final void run() {
        // Clearing first stops a running blink, so the fade takes its place.
        parentView.countdownView.clearAnimation();
        parentView.countdownView.startAnimation(parentView.clickFadeOut);
        parentView.labelView.startAnimation(parentView.clickFadeOut);
    }
}
