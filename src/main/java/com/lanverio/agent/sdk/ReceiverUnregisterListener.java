/*
 * Negative-button handler for the update prompt; it unregisters the shared package receiver and
 * ignores the IllegalArgumentException thrown when the receiver is not registered.
 */
package com.lanverio.agent.sdk;

import android.content.Context;
import android.content.DialogInterface;

final class ReceiverUnregisterListener implements DialogInterface.OnClickListener {
	final Context context;
	
	ReceiverUnregisterListener(final Context context) {
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			context.unregisterReceiver(AgentInstallHelper.receiver);
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
