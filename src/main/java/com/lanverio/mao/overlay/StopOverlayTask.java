/*
 * Last step of OverlayManager.stop. It is queued on the worker queue, so it runs after the tasks
 * posted before it, then logs in debug and finishes the base stop.
 */
package com.lanverio.mao.overlay;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.Logger;

final class StopOverlayTask extends NamedRunnable {
    final OverlayManager manager;

    StopOverlayTask(OverlayManager manager, String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        if (AgentConfig.isDebug())
            Logger.logDebug("PROJX", manager.logTag, "stopped");
        manager.finishStop();
    }
}
