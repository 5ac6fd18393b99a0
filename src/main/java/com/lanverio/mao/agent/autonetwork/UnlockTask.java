/*
 * Clears the cocoa scheduler's lock flag when run. The debug log for it goes out at error level.
 */
package com.lanverio.mao.agent.autonetwork;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;

/**
 * Task for unlocking access to the cocoa server
 */
final class UnlockTask extends NamedRunnable {
    final AutoNetworkHandler handler;

    UnlockTask(AutoNetworkHandler handler, final String name) {
        super(name);
        this.handler = handler;
    }

    @Override
    protected final void execute() {
        handler.cocoaScheduler.setLocked(false);
        if(AgentConfig.isDebug()) AgentLog.logError( "PROJX", handler.logTag, "unlock to access cocoa server" );
    }
}
