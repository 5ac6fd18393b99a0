/*
 * Restarts a scan after a retry delay, but only if the agent is inactive, the connector is idle,
 * there is no connection, scanning is enabled, and option XC0 or XC3 is set.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.NamedRunnable;

final class CarrotScanRetryTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotScanRetryTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        // 스캔 재시작을 못할 조건 시 리턴
        if (manager.isActive() || !manager.connector.isIdle() || manager.isConnected2() ) {
            return;
        }
        // 스캔이 꺼져 있거나 연결 옵션이 없을 시 리턴
        if (!manager.connector.isScanEnabled() || (!AgentPrefs.isOptionXC0() && !AgentPrefs.isOptionXC3())) {
            return;   
        }
        CarrotAgent.beginScanning(manager);
        // The boolean from startScan goes to markScanning with this label, between beginScanning
        // and endScanning, in the same way as the recent-scan task.
        manager.scanHandler.markScanning(manager.getWifiManager().startScan(), " scanTimeoutRunnable");
        manager.logStatus("SCANNING STARTED...{scantimeoutrunnable}");
        CarrotAgent.endScanning(manager);
    }
}
