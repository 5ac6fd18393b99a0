/*
 * Supplies server sockets and an AgentUpdateListener session from an implementer.
 */
package com.lanverio.mao.agent;

import java.net.ServerSocket;

import com.lanverio.mao.agent.status.AgentUpdateListener;

public interface SocketProvider {
	ServerSocket[] getServerSockets();

	AgentUpdateListener getSession();

}
