package com.lanverio.mao.agent.aat.connection;

/**
 * Enumeration for state of ClientConnection
 *
 *
 */
enum ConnectionState {
    /*
     * Socket is opening
     */
    CONNECTING,

    /*
     * Socket is opened
     */
    CONNECTED,

    /*
     * Socket is closing
     */
    DISCONNECTING,

    /*
     * Socket is closed
     */
    DISCONNECTED
}
