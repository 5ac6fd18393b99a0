package com.lanverio.mao.agent.tunnel.web;

/**
 * Represents the current status of a booster
 *
 */
public enum BoostState {
    /**
     * ENABLING and DISABLING wait for onRouteResult; DISABLED is the initial state.
     */
    ENABLING,
    ENABLED,
    DISABLING,
    DISABLED
}
