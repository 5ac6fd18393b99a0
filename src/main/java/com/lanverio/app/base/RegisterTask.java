/*
 * One watchdog cycle, run on the watchdog queue every five minutes.
 */
package com.lanverio.app.base;

final class RegisterTask extends NamedRunnable {

	final WatchdogHandler owner;

	RegisterTask(final WatchdogHandler owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	protected final void execute() {

		// The timeout fires after 10 s unless the CheckTask posted below runs first and removes
		// it.
		this.owner.watchdogQueue.postDelayed(this.owner.timeoutTask, 
				10000L);

		this.owner.watchdogQueue.postDelayed(this.owner.registerTask, 
				300000L);

		this.owner.messageQueue.post(this.owner.checkTask);
	}
}
