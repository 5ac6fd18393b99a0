/*
 * Runs a deferred onStartCommand on the work scheduler. Without an agent it only reports the
 * failure. Otherwise it hands the command to the boost manager and, for a CARROT action that names
 * a client, stops the ANS task.
 */
package com.lanverio.mao.service;

import android.content.Intent;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.DebugReporter;

final class StartCommandTask extends NamedRunnable {
	final ServiceComponent component;
	final Intent intent;
	final int flags;
	final int startId;
	StartCommandTask(ServiceComponent component, String name, Intent intent, int flags, int startId) {
		super(name);
		this.component = component;
		this.intent = intent;
		this.flags = flags;
		this.startId = startId;
	}

	@Override
	protected final void execute() {
		if (component.agentCore == null) {
			DebugReporter.report(component.logTag + ":failed to start service: " + intent + " " + flags + " " + startId);
		} else {
			component.agentCore.getWebServer().getWebConnector().getBoostManager().onStartCommand(intent, flags, startId);
			// The intent may be null, so the client extra is read only after this check.
			if (intent != null) {
				String client = intent.getStringExtra("client");
				if (client != null && "lanverio.intent.action.CARROT".equals(intent.getAction())) {
					component.agentCore.stopAnsTask();
				}
			}
		}
	}
}
