/*
 * Polls the screen state. On a change it stores the new value, dispatches a matching
 * ACTION_SCREEN_ON or ACTION_SCREEN_OFF intent and tells the agent core it is in the background
 * while the screen is off. Whether or not the state changed, it then schedules the next check.
 */
package com.lanverio.mao.service;

import android.content.Intent;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.ServiceLog;

final class ScreenStateTask extends NamedRunnable {
	final ServiceComponent service;

	ScreenStateTask(ServiceComponent service) {
		super();
		this.service = service;
	}

	@Override
	public final void execute() {
		boolean isOn = service.isScreenOn2();
		if (service.screenOn != isOn) {
			ServiceLog.logInfo("PROJX", service.logTag, "SCREEN ON: " + service.screenOn + "->" + isOn);
			// screenOn is set before the dispatch, so handlers of the synthetic intent see the new
			// state.
			service.screenOn = isOn;
			if (isOn) {
				service.dispatchSystemEvent(new Intent(Intent.ACTION_SCREEN_ON));
				if (service.agentCore != null) service.agentCore.setInBackground(!service.screenOn);
			} else {
				service.dispatchSystemEvent(new Intent(Intent.ACTION_SCREEN_OFF));
				if (service.agentCore != null) service.agentCore.setInBackground(!service.screenOn);
			}
		}
		service.scheduleCheck();
	}
}
