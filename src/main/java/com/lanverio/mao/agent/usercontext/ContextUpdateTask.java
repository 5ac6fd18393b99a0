package com.lanverio.mao.agent.usercontext;

import com.lanverio.app.base.NamedRunnable;

/**
 * Hands one context change to the recognition on the scheduler thread.
 */
final class ContextUpdateTask extends NamedRunnable {
	final UserContextManager manager;
	final String key;
	final String value;

	ContextUpdateTask(UserContextManager manager, String key, String value) {
		super("XUserContext:" + key);
		this.manager = manager;
		this.key = key;
		this.value = value;
	}

	@Override
	protected final void execute() {
		if (manager.started) {
			manager.recognition.update(key, value);
		}
	}
}
