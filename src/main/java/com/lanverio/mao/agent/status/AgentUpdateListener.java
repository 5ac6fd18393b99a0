/*
 * Callback receiving an AgentContext together with two separate integer codes.
 */
package com.lanverio.mao.agent.status;

public interface AgentUpdateListener {
    void onUpdate(AgentContext context, int code, int errCode );
}
