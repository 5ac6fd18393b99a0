/*
 * Runs on the watchdog queue when the watched message queue has not run its probe within 10
 * seconds, and reports the stall.
 */
package com.lanverio.app.base;

import android.content.Context;
import android.os.PowerManager;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.DebugReporter;

final class TimeoutTask extends NamedRunnable {
	
	final WatchdogHandler owner;
	
	TimeoutTask(final WatchdogHandler owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	protected final void execute() {
		
		{
			// Defaults to off, so a missing context or power service suppresses the report.
			boolean isScreenOn = false;

			Context context = AgentConfig.getAppContext();
			if (context != null) {
				PowerManager power = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				if (power != null) {
					isScreenOn = power.isScreenOn();
				}
			}

			// Stalls are reported only while the screen is on.
			if (isScreenOn) {
				DebugReporter
						.report("not respond for 10000ms from "
								+ owner.messageQueue.threadName());
			}
		}
	}
}
