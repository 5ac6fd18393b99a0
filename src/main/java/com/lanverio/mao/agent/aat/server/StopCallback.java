package com.lanverio.mao.agent.aat.server;

/**
 * Allows a callee to signal the server that a connection has been closed and it is being stopped.
 *
 *
 */
public interface StopCallback {

    /** Invoked when the callee's connection is stopping */
    public void onStop();

}
