/*
 * Named background task that reports the current connection to the shared usage tracker: connected
 * when the active network is Wi-Fi, disconnected otherwise.
 */
package com.lanverio.mao.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;

final class WifiStateTask extends NamedRunnable {

    final AgentService service;

    WifiStateTask(AgentService service) {
        this.service = service;
    }

    @Override
    final protected void execute() {
        // The ConnectivityManager is looked up on first run and cached on the service for later
        // runs.
        if (this.service.connectivityManager == null) {
            this.service.connectivityManager = (ConnectivityManager) this.service.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo info = this.service.connectivityManager.getActiveNetworkInfo();
        // No active network (null info) or any non-Wi-Fi type, such as mobile data, is reported as
        // Wi-Fi disconnected.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            UsageTracker.getInstance(this.service.getApplicationContext()).connectWiFi();
        } else {
            UsageTracker.getInstance(this.service.getApplicationContext()).disconnectWiFi();
        }
    }
}
