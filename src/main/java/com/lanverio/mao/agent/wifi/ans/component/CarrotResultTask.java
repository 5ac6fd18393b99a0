/*
 * Clears the agent's pending tasks first. It then connects to the next queued candidate if any
 * remain, otherwise it restarts the connect flow.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;

final class CarrotResultTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotResultTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        CarrotAgent.clearPendingTasks(manager);
        if (manager.candidates.size() > 0) {
            manager.connectNext();
        } else {
            CarrotAgent.startConnectFlow(manager);
        }
    }
}
