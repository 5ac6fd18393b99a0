/*
 * Named task that starts the component's agent when the work scheduler runs it.
 */
package com.lanverio.mao.service;

import com.lanverio.app.base.NamedRunnable;

final class CreateTask extends NamedRunnable {
	final ServiceComponent component;
	CreateTask(ServiceComponent component, String name) {
		super(name);
		this.component = component;
	}

	@Override
	protected final void execute() {
		component.startAgent();
	}
}
