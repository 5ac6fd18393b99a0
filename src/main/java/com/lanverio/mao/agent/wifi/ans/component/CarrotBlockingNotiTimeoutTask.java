/*
 * Acts as a timeout for a blocking notification: it logs what the controller's session data
 * reports for isAvailable(1), and when that is false it asks the controller to reset its Wi-Fi
 * state.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.ans.log.AgentLog;

final class CarrotBlockingNotiTimeoutTask extends NamedRunnable {
	final NotificationController controller;

	CarrotBlockingNotiTimeoutTask(NotificationController controller) {
		super();
		this.controller = controller;
	}

	@Override
	protected final void execute() {
		AgentLog.logError("PROJX", controller.logTag,
				"blocking noti timeout " + controller.sessionData
						.isAvailable(1));
		if (controller.sessionData
				.isAvailable(1) == false) {
			controller.resetWifiState();
		}
	}
}
