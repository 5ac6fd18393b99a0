package com.lanverio.mao.agent.aat.server;

import org.apache.http.HttpServerConnection;
import com.lanverio.app.base.WorkerThread;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves one accepted connection on its own thread. ServerSocketThread starts one when no pooled
 * worker is idle.
 */
public final class ServerConnectionThread extends WorkerThread {

private final String label = "ServerConn@" + Integer.toHexString(hashCode());

private final org.apache.http.protocol.HttpService httpService;

private HttpServerConnection transport;

private final Socket socket;

private final StopCallback stopCallback;

/**
 * Constructs a ServerConnectionThread that handles a single accepted connection.
 *
 * @param httpService the HTTP service that handles the request
 * @param transport the server connection of the accepted socket
 * @param socket the accepted socket
 * @param stopCallback callback to inform the server about being stopped
 */
public ServerConnectionThread(
		final org.apache.http.protocol.HttpService httpService,
        HttpServerConnection transport,
        Socket socket,
        StopCallback stopCallback) {
    super("ServerConn");
	this.httpService = httpService;
	this.transport = transport;
    this.socket = socket;
    this.stopCallback = stopCallback;
}

@Override
public final String toString() {
	return getName();
}

/**
 * Handles one request on the connection, then shuts the connection down and
 * informs the {@link StopCallback}.
 */
@Override
public final void doWork() {
    // Setup the transport
    SocketInfo socketInfo = new SocketInfo(transport, socket);
    org.apache.http.protocol.BasicHttpContext httpContext = new org.apache.http.protocol.BasicHttpContext();
    // Registered before the request and removed in finally, so it is available in the context only
    // while this connection is handled.
    SocketInfo.put(httpContext, socketInfo);

    if (AgentConfig.isDebug()) {
        Logger.logWarning("PROJX", label,"ServSocket started " + this.toString() + " " + transport);
    }

    try {
        // Thread.interrupted() also clears the interrupt flag. An interrupted thread handles no
        // request but still runs the cleanup below.
        if (Thread.interrupted()) {
            if (AgentConfig.isDebug()) {
                Logger.logWarning("PROJX", label, this.toString() + " interrupted " + transport);
            }
        } else if (!transport.isOpen()) {
            if (AgentConfig.isDebug()) {
                Logger.logWarning("PROJX", label, this.toString() + " check " + transport);
            }
        } else {
            if (AgentConfig.isDebug()) {
                Logger.logDebug("PROJX", label, "handle request for " + transport);
            }
            // execute the http service
            httpService.handleRequest(transport, httpContext);

            // Reached only when handling returned normally. On an exception, the finally block
            // does the cleanup.
            socketInfo.shutdown();
        }
    } catch (org.apache.http.ConnectionClosedException e) {
        Logger.logError("PROJX", label, e.toString());
    } catch (IOException e) {
        Logger.logError("PROJX", label, e.toString());
    } catch (org.apache.http.HttpException e) {
        Logger.logError("PROJX", label, e.toString());
    } finally {
        SocketInfo.remove(httpContext);
        // release socket and resources
        httpContext.clear();

        try {
            if (transport != null) {
                transport.shutdown();
                if (AgentConfig.isDebug()) {
                    Logger.logWarning("PROJX", label,"ServSocket stopped " + this.toString() + " " + transport);
                }
                // Cleared so the transport is released at most once by this thread.
                transport = null;
            }
        } catch (IOException ignored) {
        }
        // Called on every path, including skipped or failed handling, so connectionCount drops
        // once per started thread.
        if (stopCallback != null) stopCallback.onStop();
    }
}

}
