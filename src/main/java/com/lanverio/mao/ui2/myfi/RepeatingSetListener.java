/*
 * Restarts the ripple set on the ripple view each time it ends, for as long as the overlay's
 * keepRippling flag is true; once the flag is cleared, the ripple stops after its current pass.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class RepeatingSetListener implements Animation.AnimationListener {
    final MyfiOverlay parentView;
    final AnimationSet animSet;

    RepeatingSetListener(MyfiOverlay parentView, AnimationSet animSet) {
        this.parentView = parentView;
        this.animSet    = animSet;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Each pass sets the flag again, so clearing it stops the ripple only if this is done
        // after that pass has started.
        parentView.keepRippling = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (parentView.keepRippling) {
            parentView.rippleView.startAnimation(animSet);
        }
        else {
            parentView.rippleView.clearAnimation();
        }
    }
}
