/*
 * Hides the splash progress bar. The splash timer thread posts it through runOnUiThread so the
 * view change runs on the UI thread.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class HideProgressRunnable implements Runnable {
	HideProgressRunnable(SplashTimerThread task) {
		this.task = task;
	}

	final SplashTimerThread task;
	@Override
	public final void run() {
		task.splashActivity.progressBar.setVisibility(View.GONE);
	}
}
