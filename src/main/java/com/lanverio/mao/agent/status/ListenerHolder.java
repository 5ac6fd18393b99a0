/*
 * Package-private pair of an AgentEventListener and an int index; both fields stay mutable.
 */
package com.lanverio.mao.agent.status;

final class ListenerHolder {
    AgentEventListener listener;
    int index;

    public ListenerHolder(AgentEventListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }
}
