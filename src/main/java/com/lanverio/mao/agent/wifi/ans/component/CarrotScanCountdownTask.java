/*
 * Counts down the scan timeout on the listener once per second while the agent's scanning flag is
 * set. It stops rescheduling once that flag is cleared.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.app.base.NamedRunnable;

final class CarrotScanCountdownTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotScanCountdownTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        if (manager.scanning) {
            if (manager.listener != null) {
                // The decrement sits inside the listener check, so scanCountdown stays unchanged
                // while there is no listener.
                manager.listener.showStatus(CarrotEvent.CARROT_SCAN_TIMEOUT, "" + (--manager.scanCountdown), -1);
            }
            manager.scheduler.schedule(manager.scanCountdownTask, 1000);
        }
    }
}
