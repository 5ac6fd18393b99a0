/*
 * Fires when a connect attempt has run out of time. It tears the attempt down, then logs how the
 * Wi-Fi state looks afterwards.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.WifiManager;
import com.lanverio.app.base.NamedRunnable;

final class CarrotConnectCheckTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotConnectCheckTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        CarrotControl control = manager.control;
        // The connector is cancelled, any scan is cancelled and the network is disconnected
        // unconditionally, before any state is examined.
        manager.connector.cancel("time out(connectRunnable)");
        manager.cancelScan();
        manager.disconnectNetwork();
        // A warning is logged only if Wi-Fi was not on at init, is enabled now, the agent is
        // inactive and no in-time connect or reconnect is pending. Every other case takes the
        // status-log branch.
        if (!manager.connector.isInitWifiOn() && manager.getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLED
                && !manager.isActive()) {
            if (manager.connector == null || 
                    (manager.connector.isConnectingInTime() == false && manager.reconnectPending == false)) {
                manager.logWarning("cancel(connectRunnable)WiFi Off " + CarrotAgent.describeWifiState(manager.getWifiManager().getWifiState()));
            }
        } else {
            manager.logStatus("cancel(connectRunnable)WiFi On  WONNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN" + CarrotAgent.describeWifiState(manager.getWifiManager().getWifiState()));
        }
    }
}
