/*
 * Single-method callback that receives an AgentContext describing an agent event.
 */
package com.lanverio.mao.agent.status;

public interface AgentEventListener {
    void onEvent(AgentContext context);
}
