/*
 * Moves each received intent off the calling thread by wrapping it in a named task posted to the
 * component's work scheduler.
 */
package com.lanverio.mao.service;

import android.content.Intent;

final class IntentListener2 implements IntentListener {
	final ServiceComponent component;
	IntentListener2(ServiceComponent component) {
		this.component = component;
	}

	@Override
	public final void onIntent(Intent intent) {
		component.workDispatcher.post(new IntentDispatchTask(this, "Component:onReceive", intent));
	}
}
