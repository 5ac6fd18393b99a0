/*
 * Callback that ClientConnection notifies each time its socket is closed.
 */
package com.lanverio.mao.agent.aat.connection;

public interface ConnectionListener {
    void onConnection(ConnectionHandler connectionHandler);
}
