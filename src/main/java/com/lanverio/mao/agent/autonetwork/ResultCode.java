/*
 * Four operation outcomes: success, failure, wait, or try again.
 */
package com.lanverio.mao.agent.autonetwork;

/**
 * Result codes
 */
public enum ResultCode {
    Success,
    Fail,
    Wait,
    TryAgain
}
