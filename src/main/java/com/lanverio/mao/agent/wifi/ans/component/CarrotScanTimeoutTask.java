/*
 * Handles a scan that took too long. It logs a warning, clears the scan state, shows a red
 * "timeout", and asks for a rescan.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.graphics.Color;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.app.base.NamedRunnable;

final class CarrotScanTimeoutTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotScanTimeoutTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        AgentLog.logWarning("PROJX", manager.logTag, "Carrot, TimeOut - Scan");
        CarrotAgent.clearScanState(manager);
        if (manager.listener != null) {
            manager.listener.showStatus(CarrotEvent.CARROT_SCAN_TIMEOUT, "timeout", Color.RED);
        }
        // The flag is read after clearScanState runs, so a rescan is scheduled only if scanning is
        // still set after that clear.
        if (manager.scanning) {
            manager.scheduleRescan("Carrot");
        }
    }
}
