/*
 * Handles taps on the ring, and only outside debug mode. When the state is neither connected nor
 * AllowedCellular, the first tap expands the overlay into the clicked state with a repeating
 * ripple. A later tap while expanded and clicked switches to AllowedCellular, restyles the dot and
 * ring, and fades the label back in. Every other combination of flags is ignored.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.service.ServiceFlags;

final class OverlayClickListener implements View.OnClickListener {
    final MyfiOverlay parentView;

    OverlayClickListener(MyfiOverlay parentView) {
        this.parentView = parentView;
    }

    @Override
    public final void onClick(View v) {
        if (!ServiceFlags.debugEnabled) {
            if (parentView.state != MyfiState.connected && parentView.state != MyfiState.AllowedCellular) { // not connected and cellular not yet allowed
                // The expanded flag lets this branch run only once, until ResetAnimationListener
                // clears it; the steps match ClickedFadeListener.onAnimationEnd.
                if (!parentView.expanded) {
                    parentView.expanded = true;
                    // Setting ticked and removing tickTask and fadeTask stops the countdown and
                    // its fade-out; the label is hidden, so only the ripple is left.
                    parentView.ticked = true;
                    parentView.state = MyfiState.clicked;
                    parentView.handler.removeCallbacks(parentView.tickTask);
                    parentView.handler.removeCallbacks(parentView.fadeTask);
                    parentView.countdownView.clearAnimation();
                    parentView.labelView.setVisibility(View.GONE);
                    parentView.rippleView.invalidate();
                    parentView.countdownView.invalidate();
                    // The ripple scales from 1 to 1.65 around its centre while fading over 1400
                    // ms, and RepeatingSetListener restarts it while keepRippling holds.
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
                else if (parentView.expanded && parentView.state == MyfiState.clicked) {
                    Logger.logDebug("Myfi", "MyfiOverlay", "allowed cellular");
                    // Clearing keepRippling lets the current ripple pass finish without
                    // restarting, and removing resetTask cancels any scheduled reset.
                    parentView.keepRippling = false;
                    MyfiMarker marker = parentView.callback;
                    parentView.handler.removeCallbacks(parentView.resetTask);
                    parentView.awaitingTick = false;
                    parentView.state = MyfiState.AllowedCellular;
                    // The styles are refreshed before invalidating so the redraw uses the new
                    // colours. For AllowedCellular, refreshRingStyle also sets the sweep to 360,
                    // so the full ring appears at once.
                    parentView.dotView.refreshDotStyle();
                    parentView.ringView.refreshRingStyle();
                    parentView.dotView.invalidate();
                    parentView.ringView.invalidate();
                    parentView.labelView.setVisibility(View.VISIBLE);
                    parentView.labelView.invalidate();
                    // The label returns with the 800 ms fade-in.
                    parentView.labelView.startAnimation(parentView.fadeIn);
                    parentView.countdownView.layoutBars();
                    parentView.countdownView.invalidate();
                }
            }
        }
    }
}
