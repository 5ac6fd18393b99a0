/*
 * Runs the accept loop for one server socket and serves each connection over HTTP. doWork first
 * builds the HttpService in initHttp, then starts four pooled ServerConnectionHandler workers that
 * share it. It binds each accepted socket to a DefaultHttpServerConnection, sets its buffer sizes,
 * and hands it to a worker found by round-robin search, or to a new ServerConnectionThread if none
 * qualifies. connectionCount goes up on this thread for each connection and down in
 * ServerStopCallback.onStop when a connection ends. requestStop closes the socket so that the
 * blocked accept call fails, which ends the loop, and the finally block then stops the workers.
 */
package com.lanverio.mao.agent.aat.server;

import com.lanverio.app.base.WorkerThread;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.aat.request.filter.RequestFilter;
import com.lanverio.mao.agent.aat.marker.ConnectionMarker;
import com.lanverio.mao.agent.aat.server.handler.RequestHandler;
import com.lanverio.mao.agent.aat.connection2.ConnectionListener;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.agent.tunnel.web.ConnectionPool;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.service.callback.StateProbe;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLException;

public final class ServerSocketThread extends WorkerThread {

	
    /**
     * Tag used as the log source in this thread's log calls.
     */
    final private String label = "ServSocket@" + Integer.toHexString(hashCode());

    /** Number of pooled workers that handle accepted connections */
    private static final int DEFAULT_THREAD_COUNT = 4;
    /**
     * Created by startWorkers inside doWork and null before that, which is why stopWorkers and
     * nextIdleWorker check it for null.
     */
    private ServerConnectionHandler[] workers;
    /** Port of the most recently accepted client socket */
    int localPort;

    /** Set once a stop has been requested; shown in the state log */
    private volatile boolean closing;

    /**
     * Volatile because the accept thread raises it while connection threads lower it through
     * ServerStopCallback.
     */
    volatile int connectionCount;

    /**
     * Built by initHttp and shared by every worker and by every per-connection thread.
     */
    private org.apache.http.protocol.HttpService httpProcessor;

    /**
     * Bound into each accepted connection and read again to size the socket buffers.
     */
    private org.apache.http.params.HttpParams httpParams;

    private final MediaSessionHandle listener;
    private final RequestFilter requestFilter;
    
    final private ConnectionMarker dispatcher;
    
    /**
     * Round-robin cursor in the range 0 to DEFAULT_THREAD_COUNT-1, used only by nextIdleWorker on
     * the accept thread.
     */
    private int nextWorker;
    /**
     * One callback instance passed to every worker and to every spawned connection thread.
     */
    private StopCallback stopCallback = new ServerStopCallback(this);
    private final ConnectionPool webHandler;
    private final AgentUpdateListener agentRegistry;

    private final StateProbe logger;
    private final ConnectionListener connectionListener;
    /**
     * Closing this socket is what makes the blocking accept in doWork return with an exception.
     */
    private final ServerSocket serverSocket;
    private final File workDir;

    /**
     * Constructs a ServerSocketThread.
     *
     * @param listener handler for running sessions
     * @param webHandler handler for web-browser requests
     * @param agentRegistry listener for agent status updates
     * @param s socket to listen at
     * @param me working directory passed to the request handler
     */
    public ServerSocketThread(final MediaSessionHandle listener,
    		ConnectionPool webHandler,
    		AgentUpdateListener agentRegistry, ServerSocket s, final File me) {
        // Sets the thread name to "ServSocket".
        super("ServSocket");
        this.listener = listener;
        this.requestFilter = null;
        this.dispatcher = null;
        this.webHandler = webHandler;
        this.agentRegistry = agentRegistry;
        // With logger null, the condition in reportStatus fails and that method adds nothing.
        this.logger = null;
        this.connectionListener = null;
        this.serverSocket = s;
        this.workDir = me;
    }

    @Override
    public final void start() {
        // Resets the flag before the thread starts, so state logs from a new run show false.
        this.closing = false;
        super.start();
    }

    /** Instructs this thread to stop at the next opportunity */
    @Override
    public final void requestStop() {
        // Set first so that the state logs written by closeSocket show [true].
        this.closing = true;
        super.requestStop();
        // Closing the socket makes a blocked ServerSocket.accept throw a SocketException; that
        // lands in the IOException handler of doWork, whose finally block then stops the workers.
        closeSocket();
    }

    /**
     * Logs the socket state before and after the close so the change can be seen in the log; a
     * failed close is only logged.
     */
    private synchronized void closeSocket() {
        this.logState("Closing", ServerSocketThread.this.serverSocket);
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (IOException ex) {
                ServiceLog.logError("PROJX", label, ex);
            }
        }
        this.logState("Closed", ServerSocketThread.this.serverSocket);
    }

    /** create HTTP-specific objects used for operating the HTTP-protocol, again */
    private synchronized void initHttp() {
        // Builds fresh parameters on each call, so the values below replace any earlier ones.
        this.httpParams = new org.apache.http.params.BasicHttpParams();
        
        // A timeout of 0 means reads on accepted sockets never time out.
        this.httpParams.setIntParameter("http.socket.timeout", 0);
        // 8 * 1024 = 8192 bytes; doWork reads this back and applies it to both socket buffers.
        this.httpParams.setIntParameter("http.socket.buffer-size", 8 * 1024);
        this.httpParams.setBooleanParameter("http.connection.stalecheck", false);
        this.httpParams.setBooleanParameter("http.tcp.nodelay", true);
        // Value that the ResponseServer interceptor writes into the Server header of responses.
        this.httpParams.setParameter("http.origin-server", "HttpComponents/1.1");

        // The interceptors add the Date, Server, content length or transfer encoding, and
        // Connection headers to each response.
        org.apache.http.protocol.BasicHttpProcessor httpproc = new org.apache.http.protocol.BasicHttpProcessor();
        httpproc.addInterceptor(new org.apache.http.protocol.ResponseDate());
        httpproc.addInterceptor(new org.apache.http.protocol.ResponseServer());
        httpproc.addInterceptor(new org.apache.http.protocol.ResponseContent());
        httpproc.addInterceptor(new org.apache.http.protocol.ResponseConnControl());

        // Set up request handlers
        org.apache.http.protocol.HttpRequestHandlerRegistry registry = new org.apache.http.protocol.HttpRequestHandlerRegistry();
        // The "*" pattern matches every request URI, so one RequestHandler answers all requests.
        registry.register("*", new RequestHandler(this.workDir, this.webHandler));

        // Set up the HTTP service
        org.apache.http.impl.DefaultConnectionReuseStrategy connStrategy = new org.apache.http.impl.DefaultConnectionReuseStrategy();
        org.apache.http.impl.DefaultHttpResponseFactory connFactory = new org.apache.http.impl.DefaultHttpResponseFactory();
        // Combines the processor, the reuse strategy and the response factory; workers and
        // connection threads only call handleRequest on it.
        this.httpProcessor = new org.apache.http.protocol.HttpService(httpproc, connStrategy, connFactory);
        this.httpProcessor.setParams(this.httpParams);
        this.httpProcessor.setHandlerResolver(registry);
    }

    /**
     * Accepts connections as long as this thread is running. Each connection is handed to an idle
     * {@link ServerConnectionHandler worker}, or to a new {@link ServerConnectionThread} if no worker is idle.
     */
    @Override
    public final void doWork() {
        // Must run before startWorkers, because each worker is handed the httpProcessor reference,
        // which is null until this call.
        this.initHttp();
        // Passes -1 as detail, so no remote port is added to the status.
        this.reportStatus("ready", 2, -1);
        try {
            
            if (AgentConfig.isDebug()) {
                // Only in debug mode; it logs the listening socket and its receive buffer size.
                ServiceLog.logInfo("PROJX", label, ">> Listening on " + this.serverSocket + ",rcv=" + this.serverSocket.getReceiveBufferSize());
            }
            // open all ServerConnection-worker-threads
            startWorkers();
            
            {
	            // Reports the socket's actual local port to the agent registry; for a socket
	            // opened on port 0 this is the port the OS chose.
	            StatusMessage message = new StatusMessage(MessageType.LOCALHOST);
	            message.putInt(DataKey.LOCALHOST_PORT, this.serverSocket.getLocalPort());
	            this.agentRegistry.onUpdate(message, 2097152, 524288);
            }
 
            // Set only after the workers run and the port has been reported.
            AgentPrefs.setOptionB038(true);
            
            // Ends when isRunning turns false or when accept throws because the socket was closed.
            while (isRunning()) {
                // Set up HTTP connection
                Socket socket = this.serverSocket.accept();
                // An IOException while setting up one connection closes only that socket, and the
                // loop goes on to the next accept.
                try {
                org.apache.http.impl.DefaultHttpServerConnection conn = new org.apache.http.impl.DefaultHttpServerConnection();

                conn.bind(socket, this.httpParams);
                
                // Holds the client's remote port, not the local one; it is reported here and again
                // by ServerStopCallback.
                localPort = socket.getPort();
                
                // Raised before the hand-off so that the decrement in onStop always follows a
                // matching increment.
                connectionCount++;
                reportStatus("open", 3, localPort);

                // Returns the 8192 set in initHttp, so both buffers become 8192 bytes; a value of
                // 0 or less would leave the OS defaults.
                int oprBuffer = org.apache.http.params.HttpConnectionParams.getSocketBufferSize(this.httpParams);
                int rcvInitial = socket.getReceiveBufferSize();
                int sndInitial = socket.getSendBufferSize();
                if (oprBuffer > 0) {
                    socket.setReceiveBufferSize(oprBuffer);
                    socket.setSendBufferSize(oprBuffer);
                }
                if (AgentConfig.isDebug()) {
                	Logger.logDebug("PROJX", label,
                            ">> Connection on " + conn + " " + socket + " buffer: "
                                + rcvInitial + " " + sndInitial + " " + socket.getReceiveBufferSize()
                                + " " + socket.getSendBufferSize() + " " + oprBuffer
                        );
                }

                // A null result means no worker met the check, so the connection gets its own
                // thread.
                ServerConnectionHandler handler = this.nextIdleWorker();
                if (handler == null) {
                    // no idle worker was found, so the connection is handled by a new thread
                	new ServerConnectionThread(httpProcessor, conn, socket, stopCallback).start();

                } else {
                    // The pooled worker then serves this connection with the shared httpProcessor.
                    handler.enqueue(conn, socket);
                }
                } catch (IOException e) {
                    ServiceLog.logError("PROJX", label, e.toString());
                    try {
                        // Closing is best effort; a failure here is ignored so the loop can go on.
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
          } catch (SSLException e) {
              // Caught before IOException because SSLException is a subclass of it; either one
              // ends the accept loop.
              ServiceLog.logError("PROJX", label, e);
        } catch (IOException e) {
              ServiceLog.logError("PROJX", label, e.toString());
        } finally {
            // Runs whether the loop ended normally or by an exception, so the pooled workers never
            // outlive the listener.
            this.stopWorkers();
        	if (AgentConfig.isDebug()) {
                this.logState("<< Stop listening on ", this.serverSocket);
        	}
        }
       
    }

    /**
     * Creates four handlers with indexes 0 to 3, each holding the shared httpProcessor and
     * stopCallback, and starts each one.
     */
    private void startWorkers() {
        workers = new ServerConnectionHandler[DEFAULT_THREAD_COUNT];
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new ServerConnectionHandler(this.httpProcessor, i, stopCallback);
            workers[i].start();
        }
    }

    /**
     * Does nothing when doWork failed before startWorkers ran, because workers is then still null.
     */
    private void stopWorkers() {
        if (workers != null) {
            for (int i=0; i<workers.length; i++) {
                workers[i].stop();
            }
        }
    }

    /**
     * Selects and returns the next idle worker or null if none is available.
     *
     * @return a free worker
     */
    private ServerConnectionHandler nextIdleWorker() {
        // Probes at most workers.length slots, starting at the cursor; for example, with
        // nextWorker at 3 it checks 3, wraps the cursor to 0, then checks 0, 1 and 2.
        if (workers != null) {
            for (int i=0; i<workers.length; i++) {
                // Reads the slot before the increment, so the cursor wraps to 0 once it reaches
                // DEFAULT_THREAD_COUNT.
                final int w = nextWorker++;
                if (DEFAULT_THREAD_COUNT <= nextWorker) {
                    nextWorker = 0;
                }
                // Picks the first probed worker whose isRunning reports false.
                if (!workers[w].isRunning()) {
                    return workers[w];
                }
            }
        }
        // Also reached when workers is still null, which makes the caller spawn a
        // ServerConnectionThread.
        return null;
    }

    final void reportStatus(String statusText, int statusValue, int detail) {
        // Builds a message only when a logger is set and reports that it is ready.
        if (logger != null && logger.isReady()) {
            StatusMessage message = new StatusMessage(MessageType.LOCALHOST_TO_LOGVIEW);
            // The text looks like "localhost:<local port> open".
            message.putString(DataKey.LOCALHOST_STATUS_STRING, "localhost:" + serverSocket.getLocalPort() + " " + statusText);
            message.putInt(DataKey.LOCALHOST_STATUS_INT, statusValue);
            // A negative detail, as in the "ready" call, leaves out the remote-port entry.
            if (detail >= 0) message.putInt(DataKey.LOCALHOST_REMOTE_PORT, detail);
            message.putInt(DataKey.LOCALHOST_CONNECTIONS, connectionCount);
        }
    }

    /**
     * Used to log the current state of the receiving ServerSocket
     *
     * @param msg message text
     * @param socket the socket whose state should be logged
     * @return the complete text that was logged
     */
    private String logState(final String msg, ServerSocket socket) {
        // Adds the closing flag in brackets to the message, for example "Closing[true]".
        String s = msg + "[" + this.closing + "]";
        if (socket != null) {
            // Socket details are added only when a socket is given.
            s += (" closed=" + socket.isClosed() + " bound=" + socket.isBound() + " ServerSocket[" + socket.getInetAddress() + ":" + socket.getLocalPort() + "]");
        }
        ServiceLog.logInfo("PROJX", label, s);
        return s;
    }

}
