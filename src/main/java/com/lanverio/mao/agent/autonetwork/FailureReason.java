/*
 * Five failure reason codes, the last being UNKNOWN.
 */
package com.lanverio.mao.agent.autonetwork;

/**
 * Reason codes
 */
public enum FailureReason {
    COCOA_FAIL,
    RSSI,
    UNSTABLE,
    SHORT_CONNECTION,
    UNKNOWN
}
