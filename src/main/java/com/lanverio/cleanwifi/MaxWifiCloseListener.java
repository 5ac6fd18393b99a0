/*
 * Click listener that finishes the MaxWifi activity when the attached view is clicked.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class MaxWifiCloseListener implements View.OnClickListener {
	final MaxWifiActivity activity;
	
	MaxWifiCloseListener(MaxWifiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
