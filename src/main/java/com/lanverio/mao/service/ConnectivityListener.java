/*
 * Receives network events and, only for connectivity-change broadcasts, queues a
 * ConnectivityChangedTask on the reporter's task scheduler, so the report updates run there rather
 * than inside this callback.
 */
package com.lanverio.mao.service;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanverio.mao.network.NetCallback;

final class ConnectivityListener implements NetCallback {
	final Reporter reporter;

	ConnectivityListener(Reporter reporter) {
		this.reporter = reporter;
	}

	@Override
	public final void onNetworkEvent(int netType, boolean connectivity, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			this.reporter.taskRunner.schedule(new ConnectivityChangedTask(this, "Reporter:onConnectivityChanged", intent));
		}
	}
}
