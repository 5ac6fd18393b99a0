package com.lanverio.cleanwifi.ui;

import com.lanverio.app.base.NamedRunnable;

/**
 * Ends the progress dialog if it is still showing 5 s after showProgress.
 */
final class ProgressTimeoutTask extends NamedRunnable {
	final HomeFragment home;

	ProgressTimeoutTask(HomeFragment home) {
		super("progressTimeout");
		this.home = home;
	}

	@Override
	protected final void execute() {
		if (home.progressDialog != null && home.progressDialog.isShowing()) {
			home.progressDialog.dismiss();
		}
	}
}
