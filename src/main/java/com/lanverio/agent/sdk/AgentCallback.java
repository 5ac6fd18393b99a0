/*
 * Marker interface with no members, so implementing it requires nothing.
 */
package com.lanverio.agent.sdk;

public interface AgentCallback {
}
