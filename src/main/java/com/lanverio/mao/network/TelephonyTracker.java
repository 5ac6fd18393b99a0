/*
 * Keeps the TelephonyManager and ConnectivityManager handed to its constructor in private,
 * reassignable fields for the instance's lifetime.
 */
package com.lanverio.mao.network;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public final class TelephonyTracker {
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	
	public TelephonyTracker(TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
		this.telephonyManager = telephonyManager;
		this.connectivityManager = connectivityManager;
	}
}
