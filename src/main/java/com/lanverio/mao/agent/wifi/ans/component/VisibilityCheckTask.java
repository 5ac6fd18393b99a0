package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;

/**
 * Runs on the controller's scheduler and re-applies the visibility preference.
 */
final class VisibilityCheckTask extends NamedRunnable {
	final NotificationController controller;

	VisibilityCheckTask(NotificationController controller) {
		super("XNotification:visibility");
		this.controller = controller;
	}

	@Override
	protected final void execute() {
		controller.onVisibilityChanged();
	}
}
