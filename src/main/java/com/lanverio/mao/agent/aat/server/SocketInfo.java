/*
 * Holds a server connection, its socket and an optional Tunnel, and stores itself in an
 * HttpContext under the key SocketInfo. ServerConnectionHandler puts it there before processing
 * and removes it afterwards, while RequestHandler reads it and sets tunnel for CONNECT.
 */
package com.lanverio.mao.agent.aat.server;

import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.HttpContext;
import com.lanverio.mao.agent.tunnel.web.Tunnel;

import java.net.Socket;

public final class SocketInfo {
    public final HttpServerConnection request;
    public final Socket socket;
    public volatile Tunnel tunnel;

    public SocketInfo(final HttpServerConnection request, final Socket socket) {
        this.request = request;
        this.socket = socket;
    }

    @Override
    public String toString() {
        return "SocketInfo[" + this.request + "," + this.socket + "," + this.tunnel + "]";
    }

    public void shutdown() {
        // Does nothing unless a CONNECT request set a tunnel during handling.
        if (this.tunnel != null) {
            this.tunnel.relay(this.request, this.socket);
        }
    }

    public static void put(final HttpContext context, final SocketInfo si) {
        context.setAttribute("SocketInfo", si);
    }

    public static void remove(final HttpContext context) {
        context.removeAttribute("SocketInfo");
    }
}
