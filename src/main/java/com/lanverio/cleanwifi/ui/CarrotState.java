/*
 * States held in CarrotUI.findStep; a click acts on Idle, Result or Searching and may move it to
 * Cancel.
 */
package com.lanverio.cleanwifi.ui;

public enum CarrotState {
    Disable,
    Idle,
    Searching,
    Connecting,
    Verifying,
    Done,
    NoCandidate,
    Fail,
    Result,
    Cancel,
    CocoaFail
}
