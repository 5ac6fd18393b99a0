/*
 * Handles a search that took too long. The warning and the red "timeout" event are always emitted.
 * The cleanup only happens while the agent is still searching: it drops the pending candidate,
 * clears the search state, stops the search tasks, sets and shows "시간 초과", and finally calls
 * stopCarrot.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.graphics.Color;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.app.base.NamedRunnable;

final class CarrotSearchTimeoutTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotSearchTimeoutTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        AgentLog.logWarning("PROJX", manager.logTag, "Carrot, TimeOut - Search");
        if (manager.listener != null)
            manager.listener.showStatus(CarrotEvent.CARROT_SEARCH_TIMEOUT, "timeout", Color.RED);
        if (manager.searching) {
            // The pending candidate is dropped before the search tasks are stopped, so a task that
            // fires late finds no candidate.
            manager.pendingCandidate.set(null);
            CarrotAgent.clearSearchState(manager);
            CarrotAgent.stopSearchTasks(manager);
            manager.setPhase(CarrotPhase.CARROT_STATE, "시간 초과");
            if (manager.listener != null) {
                manager.listener.showStatus(CarrotEvent.CARROT_STATE, "시간 초과", Color.GREEN);
            }
            manager.stopCarrot("searchTimeoutCarrot");
        }
    }
}
