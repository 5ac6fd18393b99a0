/*
 * Runs each accepted HTTP server connection on a TaskScheduler work thread. enqueue sets the
 * running flag and posts message 1 carrying a SocketInfo. handleMessage stores that SocketInfo in
 * a fresh HttpContext so request handlers can reach the socket, lets HttpService process one
 * request, and then relays any tunnel a handler attached. Whatever happens, the finally block
 * detaches the context, closes the connection, clears the running flag and notifies the
 * StopCallback. start and stop pass straight to the worker.
 */
package com.lanverio.mao.agent.aat.server;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.log.Logger;

import java.io.IOException;
import java.net.Socket;

public final class ServerConnectionHandler implements Handler.Callback {

    private final String tag = "ServerConH".concat("@").concat(Integer.toHexString(hashCode()));

    private final TaskScheduler worker;
    private final HttpService requestProcessor;
    private final int port;
    private final StopCallback stopListener;
    /**
     * Set by enqueue on the caller's thread and cleared on the worker thread in handleMessage's
     * finally block; volatile so isRunning sees the latest value from any thread.
     */
    private volatile boolean running;

    public ServerConnectionHandler(final HttpService requestProcessor, final int port, final StopCallback stopListener) {
        // Passing this as the callback routes every message scheduled on the worker into
        // handleMessage.
        this.worker = new TaskScheduler(ThreadType.WORK, "ServerConH", this);
        this.requestProcessor = requestProcessor;
        this.port = port;
        this.stopListener = stopListener;
    }

    @Override
    public String toString() {
        return this.worker.getName() + ":" + this.port;
    }

    public void start() {
        this.worker.start();
    }

    public void stop() {
        this.worker.stop();
    }

    public boolean isRunning() {
        return this.running;
    }

    public void enqueue(final HttpServerConnection request, final Socket socket) {
        this.running = true;
        // Code 1 with zero delay is the only code handleMessage acts on; running is set first, so
        // isRunning is already true while the job waits in the queue.
        this.worker.schedule(1, new SocketInfo(request, socket), 0L);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Messages with any other code do nothing and are still reported as handled by the return
        // true below.
        switch (msg.what) {
            case 1 -> {
                final var si = (SocketInfo) msg.obj;
                final var request = si.request;
                final var context = new BasicHttpContext();
                // Stored under the key RequestHandler reads, which gives it the local port and
                // lets a CONNECT request attach a Tunnel to this same SocketInfo.
                SocketInfo.put(context, si);
                if (AgentConfig.isDebug()) {
                    Logger.logDebug("PROJX", this.tag, "ServSocket started " + toString() + " " + request);
                }
                try {
                    // Thread.interrupted also clears the flag, so an interrupt does not carry into
                    // later messages; the connection is then closed without being served.
                    if (Thread.interrupted()) {
                        if (AgentConfig.isDebug()) {
                            Logger.logWarning("PROJX", this.tag, toString() + " interrupted " + request);
                        }
                    } else if (!request.isOpen()) {
                        if (AgentConfig.isDebug()) {
                            Logger.logWarning("PROJX", this.tag, toString() + " check " + request);
                        }
                    } else {
                        // Puts the worker thread at default priority for the duration of the
                        // request.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                        if (AgentConfig.isDebug()) {
                            Logger.logDebug("PROJX", this.tag, "handle request for " + request);
                        }
                        // Only one request is served per connection; the relay in shutdown runs
                        // before the finally block closes the connection, so a Tunnel set up by
                        // CONNECT still has the open connection and socket.
                        this.requestProcessor.handleRequest(request, context);
                        si.shutdown();
                    }
                } catch (final ConnectionClosedException e) {
                    // Protocol and I/O failures are only logged; the cleanup in the finally block
                    // still runs.
                    Logger.logError("PROJX", this.tag, e.toString());
                } catch (final IOException e) {
                    Logger.logError("PROJX", this.tag, e.toString());
                } catch (final HttpException e) {
                    Logger.logError("PROJX", this.tag, e.toString());
                } finally {
                    // Removing the attribute and clearing the context drops the references to the
                    // SocketInfo and its Tunnel once handling ends.
                    SocketInfo.remove(context);
                    context.clear();
                    if (request != null) {
                        try {
                            // A failed close is ignored, so running is still reset and the stop
                            // callback still fires.
                            request.close();
                            if (AgentConfig.isDebug()) {
                                Logger.logDebug("PROJX", this.tag, "ServSocket stopped " + toString() + " " + request);
                            }
                        } catch (final IOException ignore) {
                        }
                    }
                    this.running = false;
                    // onStop fires after every code 1 message, whether the request was served,
                    // skipped or failed.
                    if (this.stopListener != null) {
                        this.stopListener.onStop();
                    }
                }
            }
        }
        return true;
    }
}
