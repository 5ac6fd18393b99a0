/*
 * Ends a connect attempt that timed out. It logs an error, shows a red "timeout" event, sets the
 * phase to "시간 초과", and only then calls stopCarrot.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.graphics.Color;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.app.base.NamedRunnable;

final class CarrotConnectTimeoutTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotConnectTimeoutTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected final void execute() {
        AgentLog.logError("PROJX", manager.logTag, "Carrot, TimeOut - Connect");
        if (manager.listener != null)
            manager.listener.showStatus(CarrotEvent.CARROT_CONNECT_TIMEOUT, "timeout", Color.RED);
        manager.setPhase(CarrotPhase.CARROT_STATE, "시간 초과");
        manager.stopCarrot("connectTimeoutCarrot");
    }
}
