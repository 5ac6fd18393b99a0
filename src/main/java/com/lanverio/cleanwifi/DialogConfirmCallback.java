/*
 * Dismiss listener that has the activity re-sync its switch states once the dialog has closed.
 */
package com.lanverio.cleanwifi;

import com.lanverio.cleanwifi.ui.OnDialogDismissListener;

final class DialogConfirmCallback implements OnDialogDismissListener {
	final MaxWifiActivity activity;

	DialogConfirmCallback(MaxWifiActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismissed() {
		activity.updateSwitches();
	}
}
