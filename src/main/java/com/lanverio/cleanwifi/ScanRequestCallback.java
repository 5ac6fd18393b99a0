/*
 * Handles the scan-always request dialog. The positive button launches the system request for
 * always-available scanning, and any other choice dismisses the progress dialog.
 */
package com.lanverio.cleanwifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.lanverio.cleanwifi.ui.DialogActionListener;

final class ScanRequestCallback implements DialogActionListener {
	final MaxWifiActivity activity;
	
	ScanRequestCallback(MaxWifiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onAction(int which) {
		// startActivityForResult returns the outcome to the activity with request code 200.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			((MaxWifiActivity) activity).startActivityForResult(new Intent(
					WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE),
					200);
		} else {
			((MaxWifiActivity) activity).progressDialog.dismiss();
		}
	}
	
}
