/*
 * Six Wi-Fi event constants, with ANS disconnects kept apart from other disconnects.
 */
package com.lanverio.mao.agent.autonetwork;

/**
 * Wifi events
 */
public enum WifiEvent {
    connected,
    disconnectedByAns,
    disconnected,
    bssidChanged,
    screenoff,
    stop,
}
