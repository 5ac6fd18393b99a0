/*
 * Starts a platform Wi-Fi scan only while the agent is active and its connector is idle. The
 * result of startScan is not passed to scanHandler.markScanning here.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;

final class CarrotMyFiScanTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotMyFiScanTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        if (manager.isActive() && manager.connector.isIdle()) {
            manager.getWifiManager().startScan();
            manager.logStatus("SCANNING STARTED...{myfiscanRunnable}");
        } else {
            manager.logStatus("skipping MyFiScan");
        }
    }
}
