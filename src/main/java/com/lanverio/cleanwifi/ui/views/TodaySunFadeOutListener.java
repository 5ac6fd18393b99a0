/*
 * Listener for the sun's fade-out. When the fade-out starts, it fades the sunshine and the three
 * text views to transparent. When it ends, it hands over to the owner's showContent.
 */
package com.lanverio.cleanwifi.ui.views;

import android.animation.Animator;

final class TodaySunFadeOutListener implements Animator.AnimatorListener {
    final TodaySun owner;

    TodaySunFadeOutListener(TodaySun notYetNamedTodaysun) {
        owner = notYetNamedTodaysun;
    }

    public final void onAnimationStart(Animator animation) {
        // Start delays are reset to 0 because a view's property animator keeps the delays set
        // during the fade-in (1000, 100 and 210 ms); the today text never had one.
        owner.sunshineView.animate().setStartDelay(0).setDuration(300).alpha(0).start();
        owner.dateText.animate().setStartDelay(0).setDuration(250).alpha(0).start();
        owner.descView.animate().setStartDelay(0).setDuration(250).alpha(0).start();
        owner.todayText.animate().setDuration(250).alpha(0).start();
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationEnd(Animator animation) {
        // Content is shown only after the fade-out finishes normally.
        owner.showContent();
    }

    /**
     * A cancel ends the transition without showing the content.
     */
    public final void onAnimationCancel(Animator animation) {
        owner.animating = false;
    }
}
