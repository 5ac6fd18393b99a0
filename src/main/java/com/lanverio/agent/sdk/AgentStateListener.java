/*
 * Interface with no members; ReplyHandler reads a component's listener of this type.
 */
package com.lanverio.agent.sdk;

public interface AgentStateListener {
}
