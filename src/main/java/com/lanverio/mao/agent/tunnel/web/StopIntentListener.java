/*
 * Intent handler that passes STOP_X intents, as sent by XBroadcast.requestStop, to the boost
 * manager and ignores every other action.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.content.Intent;

final class StopIntentListener implements IntentHandler {
	final ProxyController controller;
	
	StopIntentListener(ProxyController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleIntent(Intent intent) {
		String action = intent.getAction();

		if (action.equals("STOP_X")) {
			controller.boostManager.onStopServiceIntent(intent);
		}
	}
}
