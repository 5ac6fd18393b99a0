package com.lanverio.mao.agent.carrot.events;

/**
 * Enumeration that defines the nature of events to be logged.
 */
public enum CarrotEvent {
    COCOA_RESULT,
    COCOA_RUNINFO,
    CURRENT_NETINFO,
    LOCATION_INFO,
    DISABLED_NETINFO,
    SYSTEM_TRAFFIC,
    NETWORK_LEVEL,
    RESERVE1,
    RESERVE2,
    STATE,
    CARROT_STATE,
    CARROT_WIFI,
    CARROT_SCAN_TIMEOUT,
    CARROT_SEARCH_TIMEOUT,
    CARROT_CONNECT_TIMEOUT,
    CARROT_CANDIDATE_LIST,
    CARROT_SCAN_RESULT,
    CARROT_ON_CANDIDATE;
}
