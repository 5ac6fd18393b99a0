/*
 * Holds the Marker client passed to its constructor and exposes no methods of its own.
 */
package com.lanverio.mao.agent.status;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.device.Marker;

public final class AgentController {
    private final Marker client;

    public AgentController(Marker client) {
        this.client = client;
        AgentConfig.isNeverEnabled();
    }
}
