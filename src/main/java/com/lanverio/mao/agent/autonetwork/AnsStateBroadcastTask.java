/*
 * Turns a state broadcast intent into the handler's deferral setting. It reads the sender package,
 * a numeric state id and an optional media type. When both the package and a valid state are
 * present, it sets handler.deferred and the network manager's deferred flag to the same value.
 * Only a WORKING state with non-audio media defers; every other case clears deferral.
 */
package com.lanverio.mao.agent.autonetwork;

import android.content.Intent;

import com.lanverio.agent.sdk.Types;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.AgentState;
import com.lanverio.mao.agent.ans.log.AgentLog;

final class AnsStateBroadcastTask extends NamedRunnable {
    final AutoNetworkHandler handler;
    final Intent intent;

    AnsStateBroadcastTask(AutoNetworkHandler handler, final String name, int priority, Intent intent) {
        super(name, priority);
        this.handler = handler;
        this.intent = intent;
    }

    @Override
    protected final void execute() {
        String senderPackage = intent.getStringExtra("package");
        int stateId = intent.getIntExtra("state", -1);
        // When the extra is absent the type stays NONE, which the WORKING branch treats like any
        // non-audio type and so defers.
        Types.MediaType mediaType = Types.MediaType.NONE;
        if (intent.hasExtra("mediatype")) {
            mediaType = (Types.MediaType) intent.getSerializableExtra("mediatype");
        }
        // only ids 0..3 map to an agent state
        AgentState state = null;
        // A missing extra yields -1. With state null, or with no sender package, nothing is
        // changed and only the verbose log runs; state 7 is one example.
        if (stateId >= 0 && stateId <= 3) {
            state = AgentState.values()[stateId];
        }

        if (state != null && senderPackage != null) {
            switch (state) {
                case WORKING: {
                        switch (mediaType) {
                            case AUDIO: {
                                handler.deferred = false;
                                handler.networkManager.setDeferred(false);
                            }
                            break;
                            default: {
                                handler.deferred = true;
                                // prepareDeferral runs before setDeferred(true), and only on the
                                // switch into deferral, never on the clearing paths.
                                handler.networkManager.prepareDeferral();
                                handler.networkManager.setDeferred(true);
                            }
                            break;
                        }
                    break;
                }
                default:
                    handler.deferred = false;
                    handler.networkManager.setDeferred(false);
                    break;
            }

            if (AgentConfig.isDebug())
                AgentLog.logError("PROJX", handler.logTag, "handleBroadcastANSState: " + intent + " " + state + " " + senderPackage + " " + mediaType + " " + handler.deferred);
        } else {
            if (AgentConfig.isDebug())
                AgentLog.logVerbose("PROJX", handler.logTag, "handleBroadcastANSState: " + intent + " " + state + " " + senderPackage);
        }
    }
}
