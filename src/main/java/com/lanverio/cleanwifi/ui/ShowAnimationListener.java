/*
 * Ends the picker's show sequence. When the 1300 ms backdrop fade finishes, it clears the popup's
 * animating flag so hide() is accepted again; the 450 ms container slide has already finished by
 * then.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.Animator;

final class ShowAnimationListener implements Animator.AnimatorListener {
    final ShowPopupRunnable parent;

    ShowAnimationListener(ShowPopupRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onAnimationStart(Animator animation) { }

    @Override
    public final void onAnimationRepeat(Animator animation) { }

    @Override
    public final void onAnimationEnd(Animator animation) {
        parent.popup.animating = false;
    }

    @Override
    public final void onAnimationCancel(Animator animation) { }
}
