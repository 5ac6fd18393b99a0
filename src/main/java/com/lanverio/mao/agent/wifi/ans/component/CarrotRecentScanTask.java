/*
 * Runs the periodic background scan, throttled by the shared static CarrotAgent.lastScanTime and
 * the connector's retry delay. If scanning is disabled on the connector, it does nothing and does
 * not reschedule.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.wifi.WifiManager;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.NamedRunnable;

final class CarrotRecentScanTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotRecentScanTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        if (manager.connector.isScanEnabled()) {
            final long now = System.currentTimeMillis();
            // Example with a 30000 ms retry delay and a last scan 12000 ms ago: this logs "recent
            // scan : 12" and, when inactive, reschedules in 18000 ms, which is the time left.
            if (now - CarrotAgent.lastScanTime < manager.connector.getRetryDelay()) {
                // The cast truncates to whole seconds, so 12900 ms shows as 12.
                manager.logStatus("recent scan : " + (int) ((now - CarrotAgent.lastScanTime) / 1000));
                if (!manager.isActive()) {
                    CarrotAgent.scheduleScan(manager, (manager.connector.getRetryDelay() - (now - CarrotAgent.lastScanTime)), "recent scan");
                }
            } else {
                final WifiManager w = manager.wifiHelper.getWifiManager();
                // A scan needs the agent to be inactive, option XC0 or XC3 to be set, and the user
                // not to have turned Wi-Fi off today.
                if (!manager.isActive() && (AgentPrefs.isOptionXC0() || AgentPrefs.isOptionXC3())
                        && !manager.connector.isUserOffToday()) {
                    if (!manager.isConnected2()) {
                        // beginScanning and endScanning bracket the scan start, and the boolean
                        // from startScan is recorded through markScanning.
                        CarrotAgent.beginScanning(manager);
                        manager.scanHandler.markScanning(w.startScan(), "scanRunnable");
                        CarrotAgent.endScanning(manager);
                        manager.logStatus("SCANNING STARTED...{scanrunnable}");
                    }
                }
                // Rescheduled at the full retry delay whether or not a scan was actually started,
                // so the cycle continues while inactive.
                if (!manager.isActive()) {
                    CarrotAgent.scheduleScan(manager, manager.connector.getRetryDelay(), "probably scanned");
                }
            }
        }
    }
}
