package com.lanverio.cleanwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for CONNECTIVITY_ACTION while the home screen is started; every change refreshes the
 * connection status.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
	final HomeFragment home;

	NetworkChangeReceiver(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		home.updateCurrentStatus2();
	}
}
