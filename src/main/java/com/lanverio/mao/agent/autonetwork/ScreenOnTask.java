/*
 * Reverses the screen-off handling. The network manager, state machine, user context manager and
 * context tracker are told the screen is on, the policy is unsuppressed, and the handler's delayed
 * start is scheduled.
 */
package com.lanverio.mao.agent.autonetwork;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;

/**
* Screen on task
*/
final class ScreenOnTask extends NamedRunnable {
    final AutoNetworkHandler handler;

    ScreenOnTask(final AutoNetworkHandler handler, final String name, int priority) {
        super(name, priority);
        this.handler = handler;
    }

    @Override
    protected final void execute() {
        if(AgentConfig.isDebug()) AgentLog.logDebug("PROJX", handler.logTag, "screen on");

        // Read before networkManager.onScreenOn(), so the state machine gets the candidate as it
        // was before that call.
        ApCandidate bestCandidate = handler.networkManager.getBestCandidate();
        handler.networkManager.onScreenOn();

        handler.stateMachine.onScreenOn(bestCandidate);

        AgentConfig.isEnabledByDefault();
        handler.userContextManager.onScreenOn();

        handler.contextTracker.onScreenOn();

        handler.policy.unsuppress();

        // resume after a 10 second delay
        handler.schedulePostStart(10 * 1000);
    }
}
