/*
 * Runs one HTTP connection as a small state machine. Public calls check and update the volatile
 * state, store the pending info and request, and post a numeric code to a worker; handleMessage
 * does the socket and HTTP work on that worker. Connecting may first turn a watch page into a
 * stream url, then opens a socket through HttpCoreConnection. A request follows up to 8 redirects,
 * reconnecting each time. Results reach ResultListener as onAddress, onResponse or onError, but
 * only while listening or pendingDelivery is set. start() must run the worker, start(int, ...)
 * needs DISCONNECTED and submit needs CONNECTED.
 */
package com.lanverio.mao.agent.aat.connection;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.exception.AgentException;
import com.lanverio.mao.exception.ClientException;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicRequestLine;

@SuppressLint("DefaultLocale")
public final class ClientConnection implements ConnectionHandler, Handler.Callback {
    /**
     * The identity hash is part of the tag, so log lines from separate instances can be told
     * apart.
     */
    private final String tag = "ClientConn" + '@' + Integer.toHexString(hashCode());

    /**
     * The worker is built with this object as its Handler.Callback, so the socket and HTTP steps
     * happen in handleMessage while the public methods only post codes.
     */
    private com.lanverio.app.base.TaskScheduler worker;

    /**
     * Volatile because callers read and change it on their own threads while the worker moves it
     * forward; the guards in start, shutdown and submit depend on it.
     */
    private volatile ConnectionState state;

    /**
     * Copied into every ConnectionInfoImpl that start builds.
     */
    private int retryCount;

    private HttpCoreConnection httpClient;

    /**
     * start fills pendingInfo on the caller's thread, and the worker takes it over as currentInfo
     * for codes 1 and 2; connect, redirect and request steps read and change currentInfo.
     */
    private ConnectionInfoImpl currentInfo;
    private ConnectionInfoImpl pendingInfo;

    /**
     * pendingRequest is written by start and submit and taken over as currentRequest on the
     * worker, which error handling in handleMessage then reports against.
     */
    private RequestSpec currentRequest;
    private RequestSpec pendingRequest;

    private ConnectionListener closeListener;
    private ResultListener responseListener;
    /**
     * Lets a result reach responseListener even when listening is false; it is cleared after each
     * onResponse or onError attempt.
     */
    private boolean pendingDelivery = false;
    /**
     * Package-visible callback told of every redirect response just before the reconnect to its
     * Location.
     */
    ResponseCallback listener;
    private volatile boolean listening;

    /**
     * The new connection begins DISCONNECTED, and its worker does not run until start() is called.
     */
    public ClientConnection(int retryCount) {
        this.worker = new com.lanverio.app.base.TaskScheduler(com.lanverio.app.base.ThreadType.WORK, "ClientConn", this);
        this.retryCount = retryCount;
        this.state = ConnectionState.DISCONNECTED;
    }

    @Override
    public final String toString() {
        // Used in log lines and in the text of state-check exceptions.
        return "[" + state + "] " + (worker == null ? "null" : worker.getName()) + " " + currentInfo;
    }

    public final void start() {
        // Starts the worker thread that handles the posted codes.
        worker.start();
    }

    public final void stop() {
        // Code 6 closes the socket and then quits the worker, so closeListener still runs before
        // the thread ends.
        worker.sendMessage(6);
    }

    public final void setResponseListener(ResultListener listener) {
        this.responseListener = listener;
    }

    public static void prepare() {
    }

    public final void setCloseListener(ConnectionListener listener) {
        this.closeListener = listener;
    }
    public final void setListening(boolean enable) {
        // While true, results are delivered whatever pendingDelivery holds, and isActive reports
        // true even when disconnected.
        this.listening = enable;
    }

    // 접속을 요청함
    @Override
    public final void start(int id, UrlInfo urlInfo, InetAddress bindAddress, RequestSpec request)
            throws AgentException {
        // Only a DISCONNECTED connection may start, so a second call while CONNECTING or CONNECTED
        // throws AgentException.
        if (state != ConnectionState.DISCONNECTED) {
            throw new AgentException("connect: " + toString());
        }
        // The state changes before the code is posted, so a repeated start is rejected at once,
        // not on the worker.
        setState(ConnectionState.CONNECTING);
        // urlInfo's primary becomes the working url and its secondary the reset url; isConnected
        // becomes the active flag that asks for a reparse; getErrorMessage is stored as the page
        // url; id is stored in the info's port field.
        pendingInfo = new ConnectionInfoImpl(retryCount, id,
                urlInfo.isConnected(), urlInfo.getErrorMessage(), urlInfo.getSecondary(), urlInfo.getPrimary(), bindAddress, this);
        pendingRequest = request;
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", tag, "connect: " + toString() + " " + currentRequest);
        }
        // Code 1 makes the worker take over the pending info and request, open the socket and
        // report the info.
        worker.sendMessage(1);
    }

    @Override
    public final void shutdown() {
        // Calls made while already disconnecting or disconnected only log a warning.
        if (state == ConnectionState.DISCONNECTED || state == ConnectionState.DISCONNECTING) {
            AgentLog.logWarning("PROJX", tag, "disconnect: " + toString());
        } else {
            setState(ConnectionState.DISCONNECTING);
            if (AgentConfig.isDebug()) {
                AgentLog.logDebug("PROJX", tag, "disconnect: " + toString());
            }
            // The worker's closeSocket does the actual close, sets DISCONNECTED and tells
            // closeListener.
            worker.sendMessage(3);
        }
    }

    @Override
    public final void submit(RequestSpec request) {
        // Requests are taken only while CONNECTED; otherwise, and for a null request, they are
        // dropped with a warning and no listener is told.
        if (state != ConnectionState.CONNECTED) {
            AgentLog.logWarning("PROJX", tag, "request: " + toString() + " " + request);
        } else if (request == null) {
            AgentLog.logWarning("PROJX", tag, "request: " + toString() + request);
        } else {
            // Each posted code 5 sends whatever pendingRequest holds when the worker runs it, so a
            // later submit can replace an earlier one that has not run yet.
            pendingRequest = request;
            if (AgentConfig.isDebug()) {
                AgentLog.logDebug("PROJX", tag, "request: " + toString() + " " + request);
            }
            worker.sendMessage(5);
        }
    }

    private String resolveTarget(ConnectionInfoImpl currentInfo, boolean reparse) throws ClientException {
        String hostName = currentInfo.getHostName();
        if (reparse) {
            String pageUrl = currentInfo.getPageUrl();
            if (pageUrl != null && pageUrl.contains("youtube.com")) {
                long start = System.currentTimeMillis();
                AgentLog.logVerbose("PROJX", tag, "parse target: " + hostName);
                AgentLog.logVerbose("PROJX", tag, "parse page: " + pageUrl);
                try {
                    // A YouTube page that is not a watch page with v= fails here with
                    // PAGE_URL_ERROR instead of falling back to the stored url.
                    if (pageUrl == null || !pageUrl.contains("youtube.com") ||
                            !pageUrl.contains("watch?") || !pageUrl.contains("v=")) {
                        throw new AgentException("pageUrl=" + pageUrl);
                    }
                    String midUrl = "http://m.youtube.com/watch?v=" + com.lanverio.mao.device.UrlUtil.getQueryParam(pageUrl, "v");
                    Logger.logDebug("PROJX", "HtmlParser", "page: " + midUrl);
                    String id = null;
                    String itag = null;
                    if (hostName != null) {
                        id = com.lanverio.mao.device.UrlUtil.getQueryParam(hostName, "id");
                        itag = com.lanverio.mao.device.UrlUtil.getQueryParam(hostName, "itag");
                    }
                    Logger.logDebug("PROJX", "HtmlParser", "default: " + id + " " + itag);
                    String urlString = com.lanverio.mao.device.PageDownloader.fetchPage(midUrl);
                    if (urlString == null) {
                        throw new AgentException("no page");
                    }
                    hostName = com.lanverio.mao.device.PageDownloader.extractStreamUrl(urlString, id, itag);
                } catch(AgentException e) {
                    // The check failure, an empty download and IOException all become
                    // ClientException with PAGE_URL_ERROR, which handleMessage delivers as
                    // onError.
                    throw new ClientException(e.toString() + " " + currentInfo, FetchError.PAGE_URL_ERROR);
                } catch(IOException e) {
                    throw new ClientException(e.toString() + " " + currentInfo, FetchError.PAGE_URL_ERROR);
                }
                // The flag is cleared only after a successful parse; reconnect never reparses,
                // because it passes false.
                currentInfo.deactivate();
                logProfile("parse url: " + hostName, start);
            }
        }
        return hostName;
    }

    /**
     * Runs on the worker and needs CONNECTING. It resolves the target, parses it into an HttpHost,
     * opens a socket through a new HttpCoreConnection bound to the info's bind address and port,
     * records the socket addresses and the final url, and ends in CONNECTED with the connect time
     * stored in the info.
     */
    private void openConnection(ConnectionInfoImpl currentInfo, boolean reparse) throws ClientException, IOException {
        checkState(ConnectionState.CONNECTING, "onConnect0");

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

        // Page parsing happens before start is taken, so the stored connect time leaves out the
        // download.
        String target = resolveTarget(currentInfo, reparse);
        long start = System.currentTimeMillis();
        // 접속대상 호스트
        HttpHost host = com.lanverio.mao.device.UrlUtil.parseHost(target);
        // An unparsable target ends the attempt: the state is set back to DISCONNECTED directly,
        // not through closeSocket, so closeListener is not told.
        if (host == null) {
            setState(ConnectionState.DISCONNECTED);
            AgentLog.logInfo("PROJX", tag, "onConnect: host null " + toString());
            throw new ClientException("onConnect: host null " + toString(), FetchError.CONNECTION_ERROR);
        } else {
            InetAddress address = currentInfo.getBindAddress();
            int port = currentInfo.getLocalPort();
            // ConnectionInfoImpl starts the local port at -1 and has no setter for it, so
            // Defaults.getLocalPort() supplies the port here.
            if (port < 0)
                port = Defaults.getLocalPort();
            int connectTimeout = currentInfo.getConnectTimeout();
            int readTimeout = currentInfo.getReadTimeout();
            int sequence = currentInfo.getSequence();
            String detail = "host=" + host;
            if (address != null) {
                detail += " local=" + address.getHostAddress() + ":" + port + " " + connectTimeout + " " + readTimeout + " " + sequence;
            }

            // The state is checked again around slow steps because shutdown may set DISCONNECTING
            // from another thread; a mismatch throws CONNECTION_ERROR, which handleMessage
            // delivers.
            checkState(ConnectionState.CONNECTING, "onConnect1");
            if (AgentConfig.isDebug()) {
                AgentLog.logDebug("PROJX", tag, "connecting " + target + " " + detail);
            }
            // A new client replaces the field; reconnect has already closed the old one through
            // closeSocket.
            httpClient = new HttpCoreConnection(host, connectTimeout, readTimeout, sequence, true, true);
            try {
                Socket socket = httpClient.openSocket(address, port, currentInfo);
                if (socket != null) {
                    detail += " " + socket.getLocalSocketAddress() + " " + socket.getInetAddress();
                    currentInfo.setRemoteAddress(socket.getLocalAddress());
                    currentInfo.setLocalAddress(socket.getInetAddress());
                }
            } catch (BindException e) {
                throw new ClientException(e.toString() + " " + host + " " +
                        address + ":" + port, FetchError.BIND_ERROR);
            } catch (IllegalArgumentException e) {
                throw new ClientException(e.toString() + " " + host + " " +
                        address + ":" + port, FetchError.BIND_ERROR);
            }

            // The resolved target becomes the working url, so later requests and the redirect
            // self-check use the extracted url.
            currentInfo.setUrl(target);
            checkState(ConnectionState.CONNECTING, "onConnect2");

            setState(ConnectionState.CONNECTED);
            currentInfo.setElapsed(logProfile("connected: " + toString() + " " + detail, start));
        }
    }
    // 소켓을 닫고 종료를 통지함
    private void closeSocket() {
        // Does nothing once DISCONNECTED; from CONNECTING, CONNECTED or DISCONNECTING it closes
        // the client, sets DISCONNECTED and tells closeListener.
        if (state != ConnectionState.DISCONNECTED) {
            long start = System.currentTimeMillis();
            if (httpClient != null) {
                httpClient.close();
            }
            setState(ConnectionState.DISCONNECTED);
            logProfile("disconnected: " + toString(), start);
            if (closeListener != null) {
                closeListener.onConnection(this);
            }
        }
    }
    // 접속을 반복함
    private void reconnect() throws ClientException, IOException {
        if (AgentConfig.isDebug()) {
            AgentLog.logVerbose("PROJX", tag, ".onReconnect(false)");
        }
        closeSocket();
        setState(ConnectionState.CONNECTING);
        openConnection(currentInfo, false);
    }
    // 접속 정보를 통지함
    private void notifyInfo(HostAddress info) {
        // Reports the connection info under the same listening or pendingDelivery gate as other
        // results, but unlike them it leaves pendingDelivery set.
        if (responseListener != null) {
            if (listening || pendingDelivery) {
                responseListener.onAddress(info, currentRequest);
            }
        }
    }
    // HTTP 응답을 해석하여 통지함
    private void performRequest(RequestSpec request, String resetURL) {
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", tag, ".onRequest(" + request + "), resetURL : " + resetURL);
        }
        HttpRequest httpRequest = null;
        HttpResponse httpResponse = null;
        long start = System.currentTimeMillis();
        final int REDIRECTION_COUNTER = 8;
        // The trail gathers each pass's url, status line and content type, and is reported if the
        // redirect limit runs out.
        String trail = "";
        Header cookie[] = null;
        try {
            int i = 0;
            for (; i < REDIRECTION_COUNTER; i++) {
                checkState(ConnectionState.CONNECTED, "onRequest0-" + i);

                // A reset url applies only to the first pass; later passes use the url stored by
                // each redirect.
                if (i == 0 && resetURL != null ) {
                    this.currentInfo.setUrl(resetURL);
                }

    		    /* 요청 (redirection은 여기서 처리함) */
                trail += "\n[" + i + "]" + " " + currentInfo.getHostName();
                if (request.getBody() == null) {
                    httpRequest = httpClient.createRequest(HttpMethod.GET, this.currentInfo.getHostName()
                            , ResponseConverter.toHeaderGroup(request.getHeaders()), request.getBody());
                }
                else {
                    httpRequest = httpClient.createRequest(HttpMethod.POST, this.currentInfo.getHostName()
                            , ResponseConverter.toHeaderGroup(request.getHeaders()), request.getBody());
                }
                HttpRequest requestMessage;
                if (httpRequest == null) {
                    requestMessage = null;
                } else {
                    RequestLine requestLine = httpRequest.getRequestLine();
                    RequestLine line;
                    if (requestLine == null) {
                        line = null;
                    } else {
                        line = new BasicRequestLine(requestLine.getMethod(), requestLine.getUri(),
                                ResponseConverter.toProtocolVersion(requestLine.getProtocolVersion()));
                    }
                    requestMessage = new BasicHttpRequest(line.getMethod(), line.getUri(), line.getProtocolVersion());
                    requestMessage.setHeaders(ResponseConverter.toEntries(httpRequest.getAllHeaders()));
                }
                // The request spec receives a BasicHttpRequest copy with a converted request line
                // and headers, while httpRequest itself is what gets executed.
                request.setRequest(requestMessage);
                // Cookies from the last redirect's Set-Cookie headers are added after the copy
                // above was made, so the copy lacks them.
                if (cookie != null) {
                    for (int j=0; j<cookie.length; j++) {
                        httpRequest.addHeader("Cookie", cookie[j].getValue());
                    }
                }
                httpResponse = httpClient.execute(httpRequest);
                AgentLog.logDebug("PROJX", tag, httpClient.dumpRequest(httpRequest));
                AgentLog.logDebug("PROJX", tag, httpClient.dumpResponse(httpResponse));
                InetAddress resoledAddr = httpClient.getLocalAddress();
                boolean sameAddress;

                // Compares the client's local address with the address stored at connect time,
                // counting two nulls as equal. On a mismatch the new value replaces the stored
                // one, and a report is sent only if an address had been stored.
                if (resoledAddr == null) {
                    sameAddress = currentInfo.getAddress() == null ? true : false;
                } else {
                    sameAddress = currentInfo.getAddress() == null ? false : resoledAddr.equals(currentInfo.getAddress());
                }
                if ( !sameAddress ) {
                    if (currentInfo.getAddress() != null) {
                        DebugReporter.reportOnce("ip mismatched !! onConnected = " + currentInfo.getAddress() + ", onResponse = " + httpClient.getLocalAddress(),
                                false, 60 * 1000, 1070000000L);
                    }
                    currentInfo.setRemoteAddress(httpClient.getLocalAddress());
                }

                request.getPath();
                // request.getHost() is passed as the prefix that a 200 or 206 response's
                // Set-Cookie must start with; null skips that check.
                switch(checkResponseCode(httpResponse, request.getHost())) {
                    case RESPONSE_OK:
                        checkState(ConnectionState.CONNECTED, "onRequest1-");
                        // Timing runs from before the first pass, so it includes every redirect
                        // and reconnect.
                        long elapsed = System.currentTimeMillis() - start;

                        if (responseListener != null) {

                            try {
                                ResponseInfo info = new ResponseInfo(httpResponse);
                                info.setPosition(elapsed);
                                if (listening || pendingDelivery) {
                                    responseListener.onResponse(info, request, currentInfo);
                                }
                            } catch (IllegalStateException e) {
                                // If building ResponseInfo fails, the error is delivered as
                                // INVALID_RESPONSE instead of a response.
                                handleError(e, "onResponse", FetchError.INVALID_RESPONSE, httpRequest, httpResponse, request);
                            }  catch (IOException e) {
                                handleError(e, "onResponse", FetchError.INVALID_RESPONSE, httpRequest, httpResponse, request);
                            } finally {
                                // Cleared even when nothing was delivered because both listening
                                // and pendingDelivery were false.
                                pendingDelivery = false;
                            }
                        }

                        return;
                    case RESPONSE_CONTINUE:
                        // Only the latest redirect's Set-Cookie headers are kept, and each one is
                        // sent back as its own Cookie header on the next pass.
                        cookie = httpResponse.getHeaders("Set-Cookie");
                        break;
                }
                trail += " " + httpResponse.getStatusLine();
                Header contentType = httpResponse.getFirstHeader("Content-Type");
                if (contentType != null) {
                    trail += " " + contentType.getValue();
                }
            }
            // Reached only after 8 passes that all redirected; i is 8 here, and the failure is
            // reported as NEED_AUTHENTICATE.
            DebugReporter.reportOnce("ClientConn: " + i + " redirections\n" + trail, false, 0, 1070000000L);
            handleFailure(new ClientException("Over " + REDIRECTION_COUNTER + " times redirection",
                    FetchError.NEED_AUTHENTICATE), httpRequest, httpResponse, request);
        } catch (HttpException e) {
            handleError(e, "" + currentInfo, FetchError.NO_RESPONSE, httpRequest, httpResponse, request);
        } catch (SocketTimeoutException e) {
            handleError(e, "" + currentInfo, FetchError.RESPONSE_TIMEOUT, httpRequest, httpResponse, request);
        } catch (IOException e) {
            handleError(e, "" + currentInfo, FetchError.NO_RESPONSE, httpRequest, httpResponse, request);
        } catch (IllegalStateException e) {
            handleError(e, "" + currentInfo, FetchError.NO_RESPONSE, httpRequest, httpResponse, request);
        } catch (IllegalArgumentException e) {
            String exStr = e.toString();

            if(exStr != null) {
                // Errors with this path-syntax text are also reported with the current url, then
                // handled as NO_RESPONSE like other argument errors.
                if(exStr.contains("Illegal character in path at index")) {
                    String errorMessage = "IllegalArgumentException: Illegal character in path at index " + ", " +
                            "url = " + (currentInfo != null ? currentInfo.getHostName() : "null");

                    DebugReporter.reportOnce(errorMessage, false, 0, 1070000000L);
                }
            }

            handleError(e, "" + currentInfo, FetchError.NO_RESPONSE, httpRequest, httpResponse, request);
        } catch (ClientException e) {
            // ClientException from checkState, checkResponseCode or a redirect reconnect keeps its
            // own FetchError.
            handleFailure(e, httpRequest, httpResponse, request);
        }
    }

    private void handleError(Exception e, String message, FetchError status,
                             HttpRequest httpRequest, HttpResponse httpResp, RequestSpec request) {
        // Logs the exception and wraps it with the given message, status and converted response
        // for handleFailure.
        AgentLog.logException("PROJX", tag, e);

        handleFailure(new ClientException(message, e, status, ResponseConverter.toResponse(httpResp)), httpRequest, httpResp, request);
    }

    private void handleFailure(ClientException e, HttpRequest httpRequest, HttpResponse httpResp, RequestSpec request) {
        // Dumps whichever of request and response exist, attaches the converted response, and
        // delivers onError only while listening or pendingDelivery; pendingDelivery is cleared
        // even if onError throws.
        if (httpRequest != null) {
            AgentLog.logDebug("PROJX", tag, httpClient.dumpRequest(httpRequest));
        }
        if (httpResp != null) {
            AgentLog.logDebug("PROJX", tag, httpClient.dumpResponse(httpResp));
        }

        e.setDetail(ResponseConverter.toResponse(httpResp));

        if (responseListener != null) {
            try {
                if (listening || pendingDelivery) {
                    responseListener.onError(e, request);
                }
            } finally {
                pendingDelivery = false;
            }
        }
    }

    /**
     * 응답 코드에 따른 예외 처리를 수행한다.
     *
     * @param response HTTP response object
     * @param cookie HTTP authentication cookie name for authorization.
     * @throws ClientException 응답 코드가 현 상태에 부합하지 않는 경우
     */
    private ResponseResult checkResponseCode(HttpResponse response, String cookie) throws ClientException {
        // 200 or 206 gives OK unless the cookie check fails. 404 throws NOT_FOUND. A 302 whose
        // reason contains access denied with text/html throws NEED_AUTHENTICATE. Other 3xx follow
        // Location and return CONTINUE. Everything else, including other 2xx, 4xx, 5xx and a
        // denied 302 that is not html, resets the url and throws UNEXPECTED_STATUS_CODE.
        int code;
        try {
            code = response.getStatusLine().getStatusCode();
            if (code == 200 || code == 206) { // OK
                if (cookie != null ) {
                    String value = null;
                    Header head = response.getFirstHeader("Set-Cookie");
                    if (head != null) {
                        value = head.getValue();
                    }
                    if (value == null || !value.startsWith(cookie)) {
                        throw new ClientException("Need authenticate", FetchError.NEED_AUTHENTICATE,
                                code, ResponseConverter.toResponse(response));
                    }
                }
                return ResponseResult.RESPONSE_OK;
            }
            if (code >= 400) {
                if (code == 404) { // Not Found
                    throw new ClientException("File not found", FetchError.NOT_FOUND, code);
                }
            } else if (code >= 300) {
                boolean redirect = false;
                String reason;
                // Only 302 is checked for the denied reason, and lowercasing lets any casing of
                // the phrase match.
                if (code == 302 && (reason = response.getStatusLine().getReasonPhrase()) != null
                        && reason.toLowerCase().contains("access denied")) {
                    AgentLog.logWarning("PROJX", tag, "reason: " + reason);
                    if (response.getEntity().getContentType().getValue().toLowerCase().equals("text/html")) {
                        resetUrl();
                        throw new ClientException("Need authenticate", FetchError.NEED_AUTHENTICATE,
                                code, ResponseConverter.toResponse(response));
                    }
                } else {
                    redirect = true;
                }
                if (redirect) {
                    long start = System.currentTimeMillis();
                    Header[] headers = response.getHeaders("Location");
                    String location = null;
                    // Only the first Location header is used.
                    if (headers != null && headers.length > 0) {
                        location = headers[0].getValue();
                    } else {
                        throw new ClientException("No Location", FetchError.NEED_AUTHENTICATE);
                    }
                    // Location is rejected as NEED_AUTHENTICATE when no host can be split from it,
                    // when it equals the current url, or when its host is a hotspot host.
                    String[] token = com.lanverio.mao.device.UrlUtil.splitHostPort(location);
                    if (token == null || token.length == 0 || token[0] == null) {
                        throw new ClientException("Invalid URL: " + location, FetchError.NEED_AUTHENTICATE);
                    } else if (location.equals(currentInfo.getHostName())) {
                        throw new ClientException("Duplicated URL: " + location, FetchError.NEED_AUTHENTICATE, code);
                    } else if (HotspotHosts.isHotspotHost(token[0])) {
                        // 핫스팟인 경우 예외처리
                        throw new ClientException("Auth Page: " + location, FetchError.NEED_AUTHENTICATE, code);
                    } else {
                        // The url must be stored before reconnect, because openConnection resolves
                        // its target from currentInfo's url.
                        currentInfo.setUrl(location);
                        if (AgentConfig.isDebug()) {
                            AgentLog.logError("PROJX", tag, "redirecting: " + location);
                        }
                        if (listener != null) {
                            listener.onResponse(ResponseConverter.toResponse(response));
                        }
                        try {
                            // Reconnect timeouts and IO errors map to CONNECTION_TIMEOUT and
                            // CONNECTION_ERROR, while a ClientException from openConnection passes
                            // through unchanged.
                            reconnect();
                        } catch (SocketTimeoutException e) {
                            throw new ClientException("redirection: " + location, FetchError.CONNECTION_TIMEOUT);
                        } catch (IOException e) {
                            throw new ClientException("redirection: " + location, FetchError.CONNECTION_ERROR);
                        }
                        logProfile("redirected: " + location, start);
                        return ResponseResult.RESPONSE_CONTINUE;
                    }
                }
            }
        } catch (NullPointerException e) {
            // Any null along the way, such as a missing status line, entity or content type, is
            // reported and treated as code -1, which leads to UNEXPECTED_STATUS_CODE with the url
            // reset.
            DebugReporter.reportErrorWithTag("ClientConn", e,
                    "checkResponseCode: " + (response == null ? "response null" : ("status: " + response.getStatusLine() + " entity:" + response.getEntity())),
                    1070000000L);
            code = -1;
        }
        // Reached by every status not returned or thrown above; the working url goes back to the
        // reset url before the throw, so a later request starts from it.
        resetUrl();

        throw new ClientException("Unexpected response", FetchError.UNEXPECTED_STATUS_CODE, code,
                ResponseConverter.toResponse(response));
    }

    private void resetUrl() {
        // The reset url is urlInfo's secondary, stored at start; with no currentInfo nothing
        // changes.
        if (currentInfo != null) {
            AgentLog.logWarning("PROJX", tag, "reset url: " + currentInfo.getResetUrl());
            currentInfo.setUrl(currentInfo.getResetUrl());
        }
    }

    @Override
    public final boolean handleMessage(Message what) {
        try {
            // 1: 접속, 2: 접속 후 요청, 3: 접속 해제, 4: 재접속, 5: 요청, 6: 종료
            switch (what.what) {
                case 1:
                    // Taking over the pending fields here, on the worker, ties a start call to the
                    // request it carried.
                    currentInfo = pendingInfo;
                    currentRequest = pendingRequest;
                    // The info's active flag decides whether the page is reparsed, and a
                    // successful parse clears it.
                    openConnection(currentInfo, currentInfo.isActive());
                    notifyInfo(currentInfo);
                    break;
                case 2:
                    currentInfo = pendingInfo;
                    currentRequest = pendingRequest;
                    openConnection(currentInfo, currentInfo.isActive());
                    notifyInfo(currentInfo);
                    performRequest(currentRequest, null);
                    break;
                case 3:
                    closeSocket();
                    break;
                case 4:
                    reconnect();
                    notifyInfo(currentInfo);
                    break;
                case 5:

                    currentRequest = pendingRequest;
                    // A String obj is the reset url for the first pass; any other non-null obj
                    // throws ClassCastException, caught below as INTERNAL_ERROR.
                    performRequest(currentRequest, (String)(what.obj));
                    break;
                case 6:
                    closeSocket();
                    worker.quit();
                    break;
                default:
                    break;
            }
        } catch (ClientException e) {
            this.handleFailure(e, null, null, currentRequest);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is caught before IOException so it maps to
            // CONNECTION_TIMEOUT.
            this.handleError(e, "" + currentInfo, FetchError.CONNECTION_TIMEOUT, null, null, currentRequest);
        } catch (IOException e) {
            this.handleError(e, "" + currentInfo, FetchError.CONNECTION_ERROR, null, null, currentRequest);
        } catch (Exception e) {
            // Other exceptions are both delivered as INTERNAL_ERROR and reported.
            this.handleError(e, "" + currentInfo, FetchError.INTERNAL_ERROR, null, null, currentRequest);
            DebugReporter.reportError("ClientConn", e, 1070000000L);
        }

        return true;
    }

    public final boolean isActive() {
        // True while the state is anything other than DISCONNECTED, or while listening is set.
        return listening || (state != ConnectionState.DISCONNECTED);

    }

    private void setState(ConnectionState newState) {
        // Setting the current state again only logs a warning; other transitions are not checked.
        if (state == newState) {
            AgentLog.logWarning("PROJX", tag, "duplicate " + toString());
        } else {
            state = newState;
        }
    }

    private void checkState(ConnectionState target, String message) throws ClientException {
        // The thrown CONNECTION_ERROR aborts work whose state was changed underneath it, for
        // example by shutdown.
        if (state != target) {
            throw new ClientException("check " + target + " in " + message + " " + this.toString(),
                    FetchError.CONNECTION_ERROR);
        }
    }

    private long logProfile(String message, long start) {
        // Returns milliseconds since start; the line is logged only when AgentConfig.isDebug(),
        // but the value is always returned, and openConnection stores it.
        long elapsed = System.currentTimeMillis() - start;
        if (AgentConfig.isDebug()) {
            AgentLog.logDebug("PROJX", tag, "PROFILE(" + elapsed + "ms) " + message + (currentInfo == null ? " null" : (" " + currentInfo.getAttachment())));
        }
        return elapsed;
    }

    @Override
    public final void setListener(ResponseCallback listener) {
        this.listener = listener;
    }
}
