/*
 * Lowers the owner's connection count and reports a "stop" status each time a connection ends.
 */
package com.lanverio.mao.agent.aat.server;

final class ServerStopCallback implements StopCallback {
final ServerSocketThread owner;
	
	ServerStopCallback(final ServerSocketThread owner) {
		this.owner = owner;
	}
	
    @Override
    public final void onStop() {
        owner.connectionCount--;
        owner.reportStatus("stop", 2, owner.localPort);
    }
    
}
