/*
 * Runs one tunnel's down direction on its own thread: execute pipes data through the owning
 * Tunnel's downPipe with the two sockets and the session, then closes that link, and closes
 * localSocket if the owner's up link has already finished.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

import java.io.IOException;
import java.net.Socket;

final class TunnelThread extends NamedRunnable {
	final Tunnel owner;
	final Socket localSocket, remoteSocket;
	final DownloadRequest session;

	TunnelThread(Tunnel owner, String name, Socket localSocket, Socket remoteSocket, DownloadRequest session) {
		super(name);
		this.owner = owner;
		this.localSocket = localSocket;
		this.remoteSocket = remoteSocket;
		this.session = session;
	}

	@Override
	protected final void execute() {
		try {
            // downPipe is read from the owner, which assigns it before starting this thread.
            owner.downPipe.pipe(localSocket, remoteSocket, session);
		} catch (final InterruptedException e) {
            AmsLog.logException("PROJX", owner.tag, e);
		} catch (final IOException e) {
			AmsLog.logException("PROJX", owner.tag, e);
		} finally {
			try {
				owner.downPipe.close();
                // the direction that finishes last closes the socket
                if( owner.upPipe.isFinished() ) {
                    localSocket.close();
                }
			} catch (final IOException e) {
                AmsLog.logException("PROJX", owner.tag, e);
			}
        }
	}
}
