/*
 * Runs on the handler's message queue after AnsConfigReceiver sees an X_ANSCONFIG intent, and
 * reapplies configuration. It refreshes the decider's policy, then pushes the XC option flags from
 * AgentPrefs into the status logger's state colours. Each step is skipped when its component is
 * null.
 */
package com.lanverio.mao.agent.autonetwork;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;

final class AnsConfigTask extends NamedRunnable {
    final AnsConfigReceiver receiver;

    AnsConfigTask(AnsConfigReceiver receiver, final String name) {
        super(name);
        this.receiver = receiver;
    }

    @Override
    protected final void execute() {
        if(AgentConfig.isDebug()) AgentLog.logDebug( "PROJX", receiver.handler.logTag, "X_ANSCONFIG" );

        if(receiver.handler.decider != null) {
            receiver.handler.decider.refreshPolicy();
        }

        if(receiver.handler.statusLogger != null) {
            // Argument order is XC1, XC0, XC2; it must match the parameter order of updateStateColors.
            receiver.handler.statusLogger.updateStateColors(AgentPrefs.isOptionXC1(), AgentPrefs.isOptionXC0(), AgentPrefs.isOptionXC2());
        }
    }
}
