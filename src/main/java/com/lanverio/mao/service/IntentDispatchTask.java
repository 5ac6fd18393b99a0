/*
 * Defers delivery of one Intent: when the scheduler runs this task, the intent is handed to the
 * owner's component through onReceiveIntent.
 */
package com.lanverio.mao.service;

import android.content.Intent;

import com.lanverio.app.base.NamedRunnable;

final class IntentDispatchTask extends NamedRunnable {
	final IntentListener2 owner;
	final Intent intent;

	IntentDispatchTask(IntentListener2 owner, String name, Intent data) {
		super(name);
		this.owner = owner;
		this.intent = data;
	}

	@Override
	protected final void execute() {
		owner.component.onReceiveIntent(intent);
	}
}
