package com.lanverio.cleanwifi.ui;

import com.lanverio.app.base.NamedRunnable;

/**
 * Shows the update notice once the home screen has started. The dialog is made once and kept in
 * connectivityHelper; it is not shown again while it is still added.
 */
final class UpdateCheckTask extends NamedRunnable {
	final HomeFragment home;

	UpdateCheckTask(HomeFragment home, String name) {
		super(name);
		this.home = home;
	}

	@Override
	protected final void execute() {
		// The fragment may have been stopped or removed since the task was posted.
		if (home.isDetached() || home.isRemoving() || home.getActivity() == null) {
			return;
		}
		if (home.connectivityHelper == null) {
			home.connectivityHelper = new UpdateDialogFragment();
			home.connectivityHelper.setActionListener(home.timerTask);
		}
		if (!home.connectivityHelper.isAdded()) {
			home.connectivityHelper.show(home.getChildFragmentManager(), "DialogUpdate");
		}
	}
}
