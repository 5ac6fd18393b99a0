/*
 * Finishes the click fade-out: MyfiOverlay attaches this listener to its clickFadeOut animation,
 * and when that fade ends it moves the overlay into the expanded clicked state and starts a ripple
 * that keeps restarting. These are the same steps OverlayClickListener runs on a first tap, so
 * both paths leave the overlay in the same state.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

final class ClickedFadeListener implements Animation.AnimationListener {
    final MyfiOverlay parentView;

    ClickedFadeListener(MyfiOverlay parentView) {
        this.parentView = parentView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The overlay's animating flag is raised for the length of the fade and lowered again when
        // it ends.
        parentView.animating = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        parentView.animating = false;
        // When the overlay's cancelled flag is set, the fade only lowers animating and leaves
        // every other piece of state as it was.
        if (!parentView.cancelled) {
            parentView.expanded = true;
            // CountdownRunnable counts a tick only while ticked is false, so setting it here,
            // together with removing tickTask and fadeTask, ends the countdown.
            parentView.ticked = true;
            parentView.state = MyfiState.clicked;
            parentView.handler.removeCallbacks(parentView.tickTask);
            parentView.handler.removeCallbacks(parentView.fadeTask);
            parentView.countdownView.clearAnimation();
            parentView.labelView.setVisibility(View.GONE);
            parentView.rippleView.invalidate();
            parentView.countdownView.invalidate();
            // The ripple scales from 1.0 to 1.65 around the view's centre while fading from opaque
            // to clear over 1400 ms. RepeatingSetListener restarts this same set each time it
            // ends, for as long as keepRippling holds.
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(new ScaleAnimation(1.0f,
                                                    1.65f,
                                                    1.0f,
                                                    1.65f,
                                                    Animation.RELATIVE_TO_SELF,
                                                    0.5f,
                                                    Animation.RELATIVE_TO_SELF,
                                                    0.5f));
            animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            animSet.setDuration(1400);
            animSet.setAnimationListener(new RepeatingSetListener(parentView, animSet));
            parentView.rippleView.startAnimation(animSet);
        }
    }
}
