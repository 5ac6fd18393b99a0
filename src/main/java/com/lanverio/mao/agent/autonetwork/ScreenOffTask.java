/*
 * Runs the screen-off shutdown in the same order as ScreenOffCleanupTask. It marks the notifier
 * screen-off, cancels pending and delayed-start work, and informs the state machine. It then stops
 * the user context manager, decider, network manager and cocoa scheduler, suppresses the policy,
 * and calls pause2 last.
 */
package com.lanverio.mao.agent.autonetwork;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;

/**
 * Screen off task
 */
final class ScreenOffTask extends NamedRunnable {
    final AutoNetworkHandler handler;

    ScreenOffTask(final AutoNetworkHandler handler, final String name, int priority) {
        super(name, priority);
        this.handler = handler;
    }

    @Override
    protected final void execute() {
        handler.notifier.setScreenOn(false);
        handler.notifier.resetWifiState();

        handler.onCancel();

        handler.cancelPostStart();
        if(AgentConfig.isDebug()) AgentLog.logDebug("PROJX", handler.logTag, "screen off");
        // The best candidate is read before networkManager.cancel() and onScreenOff(), so the
        // state machine sees it as it stood before those calls.
        ApCandidate bestCandidate = handler.networkManager.getBestCandidate();
        handler.stateMachine.onScreenOff(bestCandidate);

        AgentConfig.isEnabledByDefault();
        handler.userContextManager.onScreenOff();

        handler.decider.onScreenOff();

        handler.networkManager.cancel();
        handler.networkManager.onScreenOff();

        handler.cocoaScheduler.stop("screen off");

        handler.policy.suppress();

        handler.pause2();
    }
}
