/*
 * Eleven event constants for lifecycle, connectivity, screen, user-present and Wi-Fi power
 * changes.
 */
package com.lanverio.mao.agent.autonetwork;

/**
 * Types of network events
 */
public enum NetworkEvent {
    start,
    stop,
    connected,
    disconnected,
    connectedCellular,
    screenOn,
    screenOff,
    bssidChanged,
    userPresent,
    wifiOn,
    wifiOff
}
