package com.lanverio.cleanwifi.ui;

import com.lanverio.app.base.NamedRunnable;

/**
 * Posted 500 ms after the ANS switch changes: reloads the switches from the stored options.
 */
final class ReloadTask extends NamedRunnable {
	final HomeFragment home;

	ReloadTask(HomeFragment home) {
		super("reloadUi");
		this.home = home;
	}

	@Override
	protected final void execute() {
		home.updateSwitches();
	}
}
