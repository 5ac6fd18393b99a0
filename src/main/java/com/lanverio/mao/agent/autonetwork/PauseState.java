/*
 * Two states; UserPresentTask compares handler.state against PAUSED.
 */
package com.lanverio.mao.agent.autonetwork;

/**
 * Pause states
 */
public enum PauseState {
    PAUSED,
    RUNNING
}
