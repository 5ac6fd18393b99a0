/*
 * Counts the search timeout down on the listener once per second for as long as the agent's
 * searching flag stays set.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.app.base.NamedRunnable;

final class CarrotSearchCountdownTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotSearchCountdownTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        if (manager.searching) {
            if (manager.listener != null) {
                // searchCountdown is decremented only when a listener exists.
                manager.listener.showStatus(CarrotEvent.CARROT_SEARCH_TIMEOUT, "" + (--manager.searchCountdown), -1);
            }
            manager.scheduler.schedule(manager.searchCountdownTask, 1000);
        }
    }
}
