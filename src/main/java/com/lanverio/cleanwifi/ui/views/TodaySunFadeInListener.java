/*
 * Listener for the sun's main fade-in that chains the remaining fades. On start it fades in the
 * sunshine view after a delay. On end it notifies the owner's CompletionListener, then fades in
 * the three text views one after another. Every property animator it starts is stored in the
 * owner's animators list.
 */
package com.lanverio.cleanwifi.ui.views;

import android.animation.Animator;
import android.view.ViewPropertyAnimator;

import com.lanverio.mao.log.Logger;

final class TodaySunFadeInListener implements Animator.AnimatorListener {
    final TodaySun owner;

    TodaySunFadeInListener(TodaySun notYetNamedTodaysun) {
        owner = notYetNamedTodaysun;
    }

    public final void onAnimationStart(Animator animation) {
        ViewPropertyAnimator animate = owner.sunshineView.animate();
        owner.animators.add(animate);
        // Sunshine fades in over 3200 ms after a 1000 ms delay.
        animate.setDuration(3200).alpha(1).setStartDelay(1000).start();
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationEnd(Animator animation) {
        if (owner.listener != null) {
            // The listener is told before the text fades begin, not after they finish.
            owner.listener.onComplete();
        }

        try {
            ViewPropertyAnimator animate;

            animate = owner.todayText.animate();
            owner.animators.add(animate);
            // The three texts start at 0, 100 and 210 ms and each fade lasts 400 ms.
            animate.setDuration(400).alpha(1).start();

            animate = owner.dateText.animate();
            owner.animators.add(animate);
            animate.setDuration(400).alpha(1).setStartDelay(100).start();

            animate = owner.descView.animate();
            owner.animators.add(animate);
            animate.setDuration(400).alpha(1).setStartDelay(210).start();
        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", owner.TAG, e);
        }

        // The animating flag is cleared even if starting the text fades threw.
        owner.animating = false;
    }

    public final void onAnimationCancel(Animator animation) {
        // A cancel clears the flag but does not notify the listener or fade in the texts.
        owner.animating = false;
    }
}
