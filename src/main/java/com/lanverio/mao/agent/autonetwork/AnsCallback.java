/*
 * Declares the operations an Ans consumer exposes: attaching a StateSnapshot, optionally with
 * screen-on and full-scan flags, setting a range, and lifecycle control.
 */
package com.lanverio.mao.agent.autonetwork;

import com.lanverio.mao.agent.wifi.ans.component.StateSnapshot;

/**
 * Ans callback
 */
public interface AnsCallback {

    void reset();

    void setRange(int length, int endPos);

    void attach(StateSnapshot state);

    void attachWithOptions(StateSnapshot state, boolean screenOn, boolean fullscan);

    void stop();

    void pause();

    void resume();

    void refresh();

}
