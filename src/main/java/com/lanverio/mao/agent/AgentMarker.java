/*
 * Empty final class with only a public no-argument constructor.
 */
package com.lanverio.mao.agent;

public final class AgentMarker {

    public AgentMarker() {
    }

}
