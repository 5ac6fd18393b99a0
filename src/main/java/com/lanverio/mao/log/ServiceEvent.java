/*
 * Service events; each constant's ordinal forms the "SEL" preference keys used by ServiceEventLog,
 * so reordering constants changes which stored entries they match.
 */
package com.lanverio.mao.log;

public enum ServiceEvent {
    UPDATED,
    CREATED,
    DESTROYED,
    BOUND,
    UNBOUND,
    FOREGROUND,
    BACKGROUND,
    PLAYED,
    DOWNLOAD,
    STOPPED,
    PLAYER,
    USER_PRESENT,
    SCREEN_ON,
    SCREEN_OFF,
    NETWORK_CHANGED,
    SCAN_RESULTS,
    WIFI_ENABLED,
    WIFI_DISABLED,
    X_SERVICE,
    X_STARTED,
    X_STOPPED,
    DISABLE_NETWORK,
    COCOA_SCHEDULE,
    COCOA_START,
    COCOA_STOP,
    DECIDER_ACTION,
    CARROT_SCAN
}
