/*
 * Proxies HTTP requests through a ConnectionPool and offers pass-through calls on that pool.
 * forward asks fetch for a pooled WebConnection carrying the filtered request headers and any
 * body, then copies the upstream status, reason phrase, headers and body into the server response.
 * When a body stream is attached, the connection passes to a ResponseWriter, which closes and
 * releases it after streaming. On every other path, forward closes and releases a non-null
 * connection itself and marks the response Connection: close.
 */
package com.lanverio.mao.agent.aat.server.handler;

import com.lanverio.http.util.EntityUtils;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.BuildType;
import com.lanverio.mao.agent.aat.connection.HttpCoreConnection;
import com.lanverio.mao.agent.tunnel.web.AmsLog;
import com.lanverio.mao.agent.tunnel.web.ConnectionPool;
import com.lanverio.mao.agent.tunnel.web.DownloadRequest;
import com.lanverio.mao.agent.tunnel.web.ItemState;
import com.lanverio.mao.agent.tunnel.web.WebConnection;
import com.lanverio.mao.agent.tunnel.web.WebConnectionApache;
import com.lanverio.mao.agent.tunnel.web.WebManager;
import com.lanverio.mao.exception.ServerException;
import com.lanverio.mao.log.ServiceLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.message.HeaderGroup;

public final class WebHandler {

    final String tag;
    final ConnectionPool server;

    /**
     * Both lists are applied in fetch, so Host, Content-Length, Transfer-Encoding and
     * Proxy-Connection from the client are never added to the upstream request; names are matched
     * ignoring case.
     */
    private static final String[] hopByHopHeaders = {
            "Content-Length", "Transfer-Encoding", "Proxy-Connection"
    };

    private static final String[] requestSkipHeaders = {
            "Host", "Content-Length", "Transfer-Encoding"
    };

    public WebHandler(final ConnectionPool server) {
        this.tag = "WebHandler" + '@' + Integer.toHexString(hashCode());
        this.server = server;
    }

    public void forward(
            final HttpRequest request,
            final HttpResponse response,
            final String targetUri,
            final int port
    ) {
        // Stays 500 when fetch returns null, so a failed connection setup is answered 500 with
        // Connection: close.
        int statusCode = 500;
        String message = null;
        // fetch swallows every failure, so a non-null connection may have stopped part-way; the
        // status read below then decides the outcome.
        final var webConnection = fetch(targetUri, request, port);
        final var extra1 = HttpCoreConnection.dumpRequest(request);
        if (webConnection != null) {
            body:
            {
                try {
                    statusCode = webConnection.getStatusCode();
                    message = webConnection.readBody();
                    // Upstream headers come from getCookies; length and transfer coding are
                    // dropped because HttpCore frames the body from the entity set below.
                    var headers = webConnection.getCookies();
                    if (headers != null) {
                        for (final var header : headers) {
                            final var name = header.getName();
                            if (name == null || name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Transfer-Encoding")) {
                                continue;
                            }
                            response.addHeader(header);
                        }
                    }
                    // 204, 205 and 304 leave the labelled block without a body, so the connection
                    // is closed and released and the response carries only status, reason and
                    // headers; 400, 403 and 404 log extra detail in debug builds and then continue
                    // like any other code.
                    switch (statusCode) {
                        case 204:
                        case 205:
                        case 304:
                            // no body to relay
                            break body;
                        case 400:
                        case 403:
                        case 404:
                            if (AgentConfig.isDebug() && webConnection instanceof WebConnectionApache) {
                                final var httpResponse = ((WebConnectionApache) webConnection).isComplete();
                                final var extra = HttpCoreConnection.dumpRequest(httpResponse.getRequest());
                                WebManager.log("reponse code:" + webConnection.getStatusCode() + "\n oriReq:" + extra1 + "\n inReq:" + extra + ", net_type = " + httpResponse.getNetworkType());
                            }
                    }
                    // A negative status from the connection is answered as 500.
                    if (statusCode >= 0) {
                        // 읽은 스트림을 클라이언트 스트림에 복사
                        FixedLengthBody responseBody = null;
                        final var source = webConnection.readResult();
                        // With no stream the upstream status is kept but no entity is set, and the
                        // code after the block closes the connection and adds Connection: close.
                        if (source == null) {
                            if (AgentConfig.isDebug()) {
                                AmsLog.logWarn("PROJX", this.tag, "no stream: " + webConnection + " " + targetUri);
                            }
                        } else {
                            responseBody = new FixedLengthBody(new ResponseWriter(this, webConnection, source));
                        }
                        if (responseBody != null) {
                            // A length of -1 is never set on the entity, so such a body goes out
                            // without a declared length.
                            long length = webConnection.getContentLength();
                            boolean fixed = length >= 0;
                            // For a 302 from one particular host name the upstream length is not
                            // applied, even when it is known.
                            if (statusCode == 302 && webConnection instanceof WebConnectionApache) {
                                final var httpConnection = ((WebConnectionApache) webConnection).isComplete();
                                final var host = httpConnection.getHost();
                                if (host != null) {
                                    final var hostName = host.getHostName();
                                    if (hostName != null && hostName.equals("mnews.yna.co.kr")) {
                                        fixed = false;
                                    }
                                }
                            }
                            if (fixed) {
                                responseBody.setContentLength(length);
                            }
                            // The entity's content type and content encoding are taken from
                            // getHost and getPath of the connection.
                            final var sessionId = webConnection.getHost();
                            if (sessionId != null) {
                                responseBody.setContentType(sessionId);
                            }
                            final var path = webConnection.getPath();
                            if (path != null) {
                                responseBody.setContentEncoding(path);
                            }
                            response.setEntity(responseBody);
                            response.setStatusCode(statusCode);
                            if (message != null) {
                                response.setReasonPhrase(message);
                            }
                            // Returning here skips the close and release below;
                            // ResponseWriter.writeTo does both after the body is streamed.
                            return;
                        }
                    } else {
                        statusCode = 500;
                    }
                } catch (final ServerException e) {
                    // statusCode keeps its last value: 500 if getStatusCode threw, otherwise the
                    // upstream code, which is then sent with Connection: close.
                    AmsLog.logException("PROJX", this.tag, e);
                }
            }

            webConnection.close();
            this.server.release(webConnection);
        }
        response.setStatusCode(statusCode);
        if (message != null) {
            response.setReasonPhrase(message);
        }
        response.setHeader("Connection", "close");
    }

    /**
     * Gets a connection for targetUri and the local port, passes the request method to
     * setSessionId, copies the filtered headers, writes any request body and then calls receive.
     * Every Throwable is logged and swallowed, so the caller sees null when getConnection failed,
     * or otherwise a connection in whatever state it reached.
     */
    private WebConnection fetch(final String targetUri, final HttpRequest request, final int port) {
        WebConnection webConnection = null;

        try {
            webConnection = this.server.getConnection(targetUri, port);

            webConnection.setSessionId(request.getRequestLine().getMethod());
            webConnection.connect();
            webConnection.disconnect();
            Header[] headers;
            // Headers with a null name or value are dropped too; Host, Accept and content-length,
            // for example, leave only Accept.
            headers = filterHeaders(filterHeaders(request.getAllHeaders(), hopByHopHeaders), requestSkipHeaders);
            if (headers != null) {
                for (final var header : headers) {
                    webConnection.addHeader(header.getName(), header.getValue());
                }
            }
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
                // The whole request body is buffered in memory before it is written upstream.
                byte[] body = EntityUtils.toByteArray(entity);
                if (AgentConfig.isDebug()) {
                    String debug =
                            request.getRequestLine().getMethod() + " HttpEntityEnclosingRequest " +
                                    entity.getContentLength() + " " +
                                    entity.getContentType() + " " +
                                    entity.getContentEncoding() + " " +
                                    entity.isChunked() + " " +
                                    entity.isStreaming() + " " +
                                    entity.isRepeatable();
                    if (AgentConfig.getBuildType() == BuildType.INTERNAL) {
                        for (String s : new String(body).split("&")) {
                            debug += '\n' + s;
                        }
                    }
                    AmsLog.logDebug("PROJX", this.tag, debug);
                }
                webConnection.write(body);
            }

            webConnection.receive();
            if (AgentConfig.isDebug()) {
                final String debug = "RESPONSE " + webConnection.getElapsedTime() + " " +
                        webConnection.getStatusCode() + " " + webConnection.readBody() + " " +
                        (webConnection.getContentLength() == 0 ? "ZERO" : webConnection.getContentLength()) + " " +
                        webConnection.encodeUrl("Content-Length") + " " +
                        webConnection.encodeUrl("Transfer-Encoding") + " " +
                        webConnection.getHost() + " " + targetUri;
                AmsLog.logDebug("PROJX", this.tag, debug);
                ServiceLog.logDebug("PROJX", this.tag, debug);
            }
        } catch (final ServerException e) {
            AmsLog.logException("PROJX", this.tag, e);
        } catch (final InterruptedException e) {
            AmsLog.logException("PROJX", this.tag, e);
        } catch (final Throwable t) {
            AmsLog.logException("PROJX", this.tag, t);
        }
        return webConnection;
    }

    /**
     * Returns a new array keeping headers whose name and value are non-null and whose name matches
     * none of skips, ignoring case; null headers give null, and null skips drops only null names
     * or values.
     */
    private Header[] filterHeaders(final Header[] headers, final String[] skips) {
        if (headers == null) {
            return null;
        }
        final var header = new HeaderGroup();
        for (final var h : headers) {
            final var name = h.getName();
            final var value = h.getValue();
            boolean matched = true;
            if (name == null || value == null) {
                matched = false;
            } else if (skips != null) {
                for (final var s : skips) {
                    if (name.equalsIgnoreCase(s)) {
                        matched = false;
                        break;
                    }
                }
            }
            if (matched) {
                header.addHeader(h);
            }
        }
        return header.getAllHeaders();
    }

    public void reuse(final DownloadRequest downloadRequest, final boolean active) {
        // reuse, acquire, release, attach and discard each make one call on the pool: setBusy,
        // findContent, remove, setState and add respectively.
        this.server.setBusy(downloadRequest, active);
    }

    public DownloadRequest acquire(final String pageUrl, final int port) {
        return this.server.findContent(pageUrl, port);
    }

    public void release(final DownloadRequest downloadRequest) {
        this.server.remove(downloadRequest);
    }

    /**
     * The route request behind this may rethrow a failed host lookup unchecked, so the exception
     * is declared for the caller to catch.
     */
    public boolean hasConnection(final DownloadRequest downloadRequest) throws UnknownHostException {
        return this.server.contains(downloadRequest);
    }

    public void attach(final DownloadRequest downloadRequest, final ItemState state) {
        this.server.setState(downloadRequest, state);
    }

    public void discard(final DownloadRequest downloadRequest) {
        this.server.add(downloadRequest);
    }

    public boolean isRunning() {
        return this.server.isConnected();
    }

    public boolean isReady() {
        return this.server.isReady();
    }

    public void stop() {
        this.server.reset();
    }

    public InetAddress getAddress(final int localPort) {
        return this.server.getAddress(localPort);
    }
}
