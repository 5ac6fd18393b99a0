/*
 * Holds the changeable record for one connection that ClientConnection builds in start and then
 * reads and updates on its worker. It keeps the working url, which redirects and resets change,
 * the reset and page urls, the bind address, timeouts and the addresses seen on the socket. It
 * also carries the active flag that asks for one page reparse. Listeners receive it as a
 * HostAddress whose host name is the working url and whose address is the stored remote address.
 */
package com.lanverio.mao.agent.aat.connection;

import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.UrlUtil;

import java.net.InetAddress;

public final class ConnectionInfoImpl implements HostAddress {
    private final String tag = "CConnInfo" + '@' + Integer.toHexString(hashCode());

    private volatile long timestamp;
    private int retries;
    private int port;
    private int redirects;
    private boolean active;
    private String pageUrl;
    private String url;
    private String resetUrl;
    private InetAddress bindAddress;
    private int localPort;
    private int connectTimeout;
    private int readTimeout;
    private int sequence;
    private Object attachment;
    private ConnectionHandler listener;
    private InetAddress remoteAddress;
    private InetAddress localAddress;
    private long elapsed;


    /**
     * The timeouts start at 5000 and 10000, the local port at -1, meaning the default is used, and
     * the sequence at -1; this class has no setters for them.
     */
    public ConnectionInfoImpl(int retries, int port, boolean active, String pageUrl, String resetUrl, String url, InetAddress bindAddress, ConnectionHandler listener) {
        this.retries = retries;
        this.port = port;
        this.redirects = 0;
        this.active = active;
        this.pageUrl = pageUrl;
        this.resetUrl = resetUrl;
        this.url = url;
        this.bindAddress = bindAddress;
        this.localPort = -1;
        this.connectTimeout = 5000;
        this.readTimeout = 10000;
        this.listener = listener;
        this.attachment = null;
        this.sequence = -1;
    }

    @Override
    public final String toString() {
        return tag + '[' + DateUtil.formatDate(timestamp, "HH:mm:ss.SSS") + ',' + retries + ',' + port + ',' +
                redirects + ',' + active + ',' + UrlUtil.truncate(resetUrl, 20) + "," +
                UrlUtil.truncate(url, 20) + ",]";
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Called after a successful page parse, so later connects with this info skip the download.
     */
    public final void deactivate() {
        active = false;
    }

    public final String getPageUrl() {
        return pageUrl;
    }

    public final String getResetUrl() {
        return resetUrl;
    }

    /**
     * The working url doubles as the HostAddress host name.
     */
    @Override public final String getHostName() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final InetAddress getBindAddress() {
        return bindAddress;
    }

    @Override
    public final InetAddress getAddress() {
        return remoteAddress;
    }

    public final void setRemoteAddress(InetAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public final void setLocalAddress(InetAddress localAddress) {
        this.localAddress = localAddress;
    }

    public final int getLocalPort() {
        return localPort;
    }

    public final int getConnectTimeout() {
        return connectTimeout;
    }

    public final int getReadTimeout() {
        return readTimeout;
    }

    public final void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public final Object getAttachment() {
        return attachment;
    }

    public final int getSequence() {
        return sequence;
    }
}
