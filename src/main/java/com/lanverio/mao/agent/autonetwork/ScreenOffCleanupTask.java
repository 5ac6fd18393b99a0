/*
 * Handles the screen turning off by winding the handler down in a fixed order. The notifier is
 * marked screen-off, pending handler work and the delayed start are cancelled, and the state
 * machine is told using the network manager's best candidate. The user context manager, decider,
 * network manager and cocoa scheduler are then stopped and the policy is suppressed. pause2 runs
 * last.
 */
package com.lanverio.mao.agent.autonetwork;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;

final class ScreenOffCleanupTask extends NamedRunnable {
    final AutoNetworkHandler handler;

    ScreenOffCleanupTask(AutoNetworkHandler handler, final String name, int priority) {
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
