/*
 * Hands out connection handlers that report to a result listener, and takes them back.
 */
package com.lanverio.mao.agent.aat.connection;

public interface ConnectionFactory {
	ConnectionHandler create(ResultListener listener);
	void release(ConnectionHandler handler);
}
