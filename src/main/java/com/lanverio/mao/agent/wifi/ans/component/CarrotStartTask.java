package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.WifiManager;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.NamedRunnable;

/**
 * Starts the agent at launch: it tells control that scanning started, sets up the connection and
 * runs the scan cycle when scanning is enabled. When neither option XC0 nor XC3 is set, or in test
 * mode, or when already connected, it goes straight to setup. Otherwise it starts the connector
 * with the current Wi-Fi state first.
 */
final class CarrotStartTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotStartTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        if (manager.control != null) {
            manager.control.onScanStarted();
            // onFinished is sent here only when the user has not turned Wi-Fi off today.
            if (!manager.connector.isUserOffToday())
                manager.control.onFinished();
        }
        // && binds tighter than ||, so this reads as (neither XC0 nor XC3) or test mode or already
        // connected.
        if (!AgentPrefs.isOptionXC0() && !AgentPrefs.isOptionXC3() || WifiConnector.isTestMode()
                || manager.isConnected2()) {
            manager.initConnection();
            if (manager.connector.isScanEnabled()) {
                manager.startScanCycle();
            }
        } else {
            final int wifiState = manager.getWifiManager().getWifiState();
            manager.connector.onStart(wifiState, "start");
            // The else branch is reached only with XC0 or XC3 set, so the choice rests on Wi-Fi
            // state: if disabled, it only logs; otherwise it calls connectWifi and reads the
            // configuration.
            if ((AgentPrefs.isOptionXC0() || AgentPrefs.isOptionXC3()) && wifiState == WifiManager.WIFI_STATE_DISABLED) {
                manager.logConnector("Wifi Connector Start");
            } else {
                manager.connectWifi();
                manager.connector.onReadConfiguration( "atStart" );
            }
            manager.initConnection();
            if (manager.connector.isScanEnabled()) {
                manager.startScanCycle();
            }
        }
        // With both options off, control also receives onCancel followed by onFinished.
        if (!AgentPrefs.isOptionXC0() && !AgentPrefs.isOptionXC3()) {
            manager.control.onCancel();
            manager.control.onFinished();
            manager.logFeature("ConnectEnabled preference off");
        }
        // The recommend-off message is logged only when XC3 is unset and the connector is not
        // already recommend-paused.
        if (!AgentPrefs.isOptionXC3()) {
            if (!manager.connector.isRecommendPaused()) {
                manager.logFeature("RecommendEnabled preference off");
            }
        }
    }
}
