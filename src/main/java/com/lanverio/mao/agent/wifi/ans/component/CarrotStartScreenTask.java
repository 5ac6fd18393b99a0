/*
 * Brings the agent up for a start or screen-on trigger. If Wi-Fi is available, it resolves the
 * current connection info and stores it. If that leaves a selected candidate, it reports the
 * connection once and notifies listeners. It then refreshes the status. Outside test mode, it
 * schedules a scan in 10000 ms, initialises the connection and starts the scan cycle, and it
 * always logs the Wi-Fi state it found.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.app.base.NamedRunnable;

final class CarrotStartScreenTask extends NamedRunnable {
    private final CarrotAgent manager;
    private final CarrotTrigger trigger;

    CarrotStartScreenTask(final CarrotAgent manager, final String name, final CarrotTrigger trigger) {
        super(name);
        this.manager = manager;
        this.trigger = trigger;
    }

    @Override
    protected final void execute() {
        final WifiManager w = manager.wifiHelper.getWifiManager();
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", manager.logTag, "start");
        }
        if (manager.wifiHelper.isAvailable(1)) {
            final WifiInfo wifiInfo = CarrotAgent.resolveConnectionInfo(manager, w.getConnectionInfo());
            CarrotAgent.updateConnectionInfo(manager, wifiInfo);
            if (manager.selectedCandidate != null) {
                // stateFlags[1] makes onConnectStateChanged(1, true, …) fire at most once until
                // that flag is cleared; notifyConnectionChanged still runs on every pass.
                if (manager.control != null && manager.stateFlags[1] == false) {
                    manager.stateFlags[1] = true;
                    manager.control.onConnectStateChanged(1, true, manager.selectedCandidate, trigger);
                }
                CarrotAgent.notifyConnectionChanged(manager);
            }
        }
        manager.updateStatus();
        // In test mode the scan schedule, initConnection and the scan cycle are all skipped.
        if (!WifiConnector.isTestMode()) {
            CarrotAgent.scheduleScan(manager, 10000, "start");
            manager.initConnection();
            manager.startScanCycle();
        }
        final int wifiState = w.getWifiState();
        manager.logStatus("USERONOFF START " + (manager.connector.isInitWifiOn() ? "INIT-ON" : "INIT-OFF") + " WIFISTATE at START : " + CarrotAgent.describeWifiState(wifiState));
    }
}
