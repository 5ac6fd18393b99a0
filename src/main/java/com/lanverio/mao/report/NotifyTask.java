/*
 * When run, passes its SessionReporter to the listener's onUpdate; if no playerListener is set,
 * the run does nothing.
 */
package com.lanverio.mao.report;

import com.lanverio.app.base.NamedRunnable;

final class NotifyTask extends NamedRunnable {

	final SessionReporter owner;

	NotifyTask(SessionReporter owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	protected final void execute() {
		if (owner.playerListener != null) {
			owner.playerListener.onUpdate(owner);
		}
	}

}
