/*
 * Ends the picker's hide animation. When the container's slide-out finishes, it dismisses the
 * popup window and clears animating, so show or hide can run again.
 */
package com.lanverio.cleanwifi.ui;

import android.animation.Animator;

final class HideAnimationListener implements Animator.AnimatorListener {
    final HomeBgPickerPopup popup;

    HideAnimationListener(HomeBgPickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onAnimationStart(Animator animation) { }

    @Override
    public final void onAnimationRepeat(Animator animation) { }

    @Override
    public final void onAnimationEnd(Animator animation) {
        popup.dismiss();
        popup.animating = false;
    }

    @Override
    public final void onAnimationCancel(Animator animation) { }
}
