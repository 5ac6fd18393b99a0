package com.lanverio.cleanwifi.ui;

import com.lanverio.mao.ui2.UiPrefs;

/**
 * Action listener of the update notice. Once the notice is answered, the tutorial dialog that
 * onStart held back for it is shown if it is still pending.
 */
final class ReadyListener implements DialogActionListener {
	final HomeFragment home;

	ReadyListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final void onAction(int which) {
		if (UiPrefs.isTutorialPending()) {
			home.showFirstDisconnDialog();
		}
	}
}
