/*
 * Handles the user becoming present. It records a USER_PRESENT service event with an empty detail,
 * restarts a paused handler and clears deferral. It then passes the network manager's best
 * candidate to the state machine and unsuppresses the policy.
 */
package com.lanverio.mao.agent.autonetwork;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;

/**
 * User present task
 */
final class UserPresentTask extends NamedRunnable {
    final AutoNetworkHandler handler;

    UserPresentTask(final AutoNetworkHandler handler, final String name, int priority) {
        super(name, priority);
        this.handler = handler;
    }

    @Override
    protected final void execute() {
        ServiceEventLog.recordSelection(ServiceEvent.USER_PRESENT, handler.context, "");
        if(AgentConfig.isDebug()) AgentLog.logDebug("PROJX", handler.logTag, "user present");

        // The start is scheduled with zero delay, and only when paused; a running handler is left
        // alone.
        if(handler.state == PauseState.PAUSED) {
            handler.schedulePostStart(0L);
        }

        // Cleared together with the network manager's flag, keeping the two in step as
        // AnsStateBroadcastTask does.
        handler.deferred = false;

        handler.networkManager.setDeferred(false);
        handler.networkManager.onUserPresent();

        ApCandidate bestCandidate = handler.networkManager.getBestCandidate();
        handler.stateMachine.onUserPresent(bestCandidate);

        handler.policy.unsuppress();
    }
}
