/*
 * Shows a connect countdown on the listener once per second by rescheduling the agent's
 * connectCountdownTask after 1000 ms.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.app.base.NamedRunnable;

final class CarrotConnectCountdownTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotConnectCountdownTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }
    
    @Override
    protected final void execute() {
        // The shared connectCountdown is decremented only inside this check, so it does not count
        // down while there is no listener.
        if(manager.listener != null)
            manager.listener.showStatus(CarrotEvent.CARROT_CONNECT_TIMEOUT, "" + (--manager.connectCountdown), -1);
        // Unlike the scan and search countdowns, this run has no flag check of its own and always
        // reschedules.
        manager.scheduler.schedule(manager.connectCountdownTask, 1000);
    }
}
