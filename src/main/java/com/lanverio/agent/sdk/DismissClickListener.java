/*
 * Handles the install prompt's cancel button: it marks the button orange, unregisters the shared
 * package receiver and closes the dialog.
 */
package com.lanverio.agent.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final Context context;
	final Dialog dialog;
	
	DismissClickListener(final Context context, final Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		v.setBackgroundColor(Color.rgb(255, 165, 0));

		try {
			// Catches the IllegalArgumentException thrown when the receiver is not registered, so
			// the dialog still closes.
			context.unregisterReceiver(AgentInstallHelper.receiver);
        } catch (final IllegalArgumentException e) {
        	e.printStackTrace();
        }
		dialog.dismiss();
	}
}
