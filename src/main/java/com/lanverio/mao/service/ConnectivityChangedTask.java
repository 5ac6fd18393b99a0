/*
 * Runs on the reporter's scheduler after a connectivity change. For every play report in the
 * reporter's map that is still recording, it passes the intent's NetworkInfo extra to
 * Reporter.onNetworkChanged; reports that are not recording are skipped.
 */
package com.lanverio.mao.service;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.report.ReportHandle;

import java.util.Iterator;
import java.util.Map;

final class ConnectivityChangedTask extends NamedRunnable {
	final ConnectivityListener listener;
	final Intent intent;

	ConnectivityChangedTask(ConnectivityListener listener, String name, Intent intent) {
		super(name);
		this.listener = listener;
		this.intent = intent;
	}

	@Override
	protected final void execute() {
		Iterator it = listener.reporter.playReports.entrySet().iterator();
		while (it.hasNext()) {
			ReportHandle playReport = (ReportHandle) ((Map.Entry) it.next()).getValue();
			if (playReport.isRecording()) {
				// If the intent lacks this extra, getParcelableExtra returns null, so networkInfo
				// can be null here.
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				Reporter.onNetworkChanged(listener.reporter, playReport, networkInfo);
			}
		}
	}
}
