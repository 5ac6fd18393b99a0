package com.lanverio.cleanwifi.ui;

import android.animation.Animator;

/**
 * Driven by the home countdown animator, which repeats about once a second. Each repeat counts
 * one second; every 30 counts the connection status is refreshed without the "Checking..."
 * placeholder, and the count starts again.
 */
final class CountdownAnimatorListener implements Animator.AnimatorListener {
	final HomeFragment home;

	CountdownAnimatorListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		home.lastUpdateTime = System.currentTimeMillis();
		home.updateCounter = 0;
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
		home.updateCounter++;
		if (home.updateCounter >= 30) {
			home.updateCounter = 0;
			home.lastUpdateTime = System.currentTimeMillis();
			home.handler.remove(home.statusRunnable);
			home.handler.post(home.statusRunnable);
		}
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}
}
