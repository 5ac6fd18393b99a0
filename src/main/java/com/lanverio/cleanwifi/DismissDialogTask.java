/*
 * Runnable that dismisses the activity's progress dialog, if one exists.
 */
package com.lanverio.cleanwifi;

final class DismissDialogTask implements Runnable {
	final MaxWifiActivity activity;
	
	DismissDialogTask(MaxWifiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// The field is null when no progress dialog has been created, and then nothing happens.
		if (activity.progressDialog != null)
			activity.progressDialog.dismiss();
	}
}
