/*
 * Intent handler for the debug settings screen that dismisses its progress dialog when an intent
 * with action X_STARTED or X_STOPPED arrives; other actions are ignored.
 */
package com.lanverio.mao.activity;

import android.content.Intent;

import com.lanverio.mao.agent.tunnel.web.IntentHandler;

final class StatusListener implements IntentHandler {
	
	final DebugSettingsActivity activity;
	
	StatusListener(DebugSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleIntent(Intent intent) {
		if (intent.getAction().equals("X_STARTED")) {
			activity.dismissProgressDialog();
		}
		else if (intent.getAction().equals("X_STOPPED")) {
			activity.dismissProgressDialog();
		}
	}
}
