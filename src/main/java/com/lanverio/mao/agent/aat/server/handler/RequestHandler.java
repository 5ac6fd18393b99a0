/*
 * Serves each HTTP request the server receives: CONNECT can open a Tunnel, requests for other
 * hosts or ports are proxied through WebHandler, and requests for this server's own localhost port
 * are answered from files under rootDirectory. parseTarget splits the request target into scheme,
 * host and path parts, isPortMatch decides whether a localhost target names this server's port,
 * and isInsideRoot keeps file lookups inside the root. Refusals and misses are written as small
 * HTML pages through sendError with a Connection: close header.
 */
package com.lanverio.mao.agent.aat.server.handler;

import com.lanverio.agent.sdk.Types.ServiceType;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.aat.connection.HttpCoreConnection;
import com.lanverio.mao.agent.aat.connection.HttpMethod;
import com.lanverio.mao.agent.aat.server.SocketInfo;
import com.lanverio.mao.agent.tunnel.web.ConnectionPool;
import com.lanverio.mao.agent.tunnel.web.Tunnel;
import com.lanverio.mao.device.UrlUtil;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class RequestHandler implements HttpRequestHandler {

    private final String tag = "RequestHandler" + '@' + Integer.toHexString(hashCode());
    private final File rootDirectory;
    private final WebHandler webHandler;

    public RequestHandler(final File rootDirectory, final ConnectionPool server) {
        this.rootDirectory = rootDirectory;
        // Built once per handler around the given pool, and also handed to each Tunnel created for
        // CONNECT.
        this.webHandler = new WebHandler(server);
    }

    /**
     * Returns true only when method is null, that is when the request verb matched no HttpMethod
     * constant, since any non-null argument here comes from valueOf and is found in the loop;
     * handle treats true as a rejection.
     */
    private static boolean isSupportedMethod(final HttpMethod method) {
        if (method == null) {
            return true;
        }
        for (final var m : HttpMethod.values()) {
            if (m == method) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) throws
            MethodNotSupportedException {
        final var si = (SocketInfo)context.getAttribute("SocketInfo");
        // -1 stands for an unknown local port when no SocketInfo or socket is attached;
        // isPortMatch then accepts any port.
        final int port = si == null || si.socket == null ? -1 : si.socket.getLocalPort();
        HttpCoreConnection.logRequest(port + ":" + "RequestHandler", request);
        String method = request.getRequestLine().getMethod();
        // Locale.ENGLISH makes the upper-casing independent of the device locale, so get always
        // becomes GET.
        method = method.toUpperCase(Locale.ENGLISH);

        if (method.equals("CONNECT") && AgentPrefs.isConfigAX106()) {
            // Only the 200 status line is written here; the Tunnel stored on the SocketInfo runs
            // later, when ServerConnectionHandler calls SocketInfo.shutdown after HttpService has
            // sent this response.
            si.tunnel = new Tunnel(request, this.webHandler);
            response.setStatusLine(request.getProtocolVersion(), HttpStatus.SC_OK, "Connection established");
            HttpCoreConnection.logResponse(port + ":" + "RequestHandler", response);
            return;
        }
        HttpMethod m = null;
        // An unknown verb leaves m null, which the check below rejects with
        // MethodNotSupportedException.
        try { m = HttpMethod.valueOf(method); } catch (IllegalArgumentException ignore) { }
        if (isSupportedMethod(m)) {
            final String msg = method + " method not supported";
            ServiceLog.logError("PROJX", this.tag, msg);
            throw new MethodNotSupportedException(msg);
        }

        boolean valid = true;
        final String[] target = parseTarget(request);
        // Null when the target is neither origin-form with a Host header nor an absolute http URL
        // with a host; such requests get 404 with no body.
        if (target == null) {
            response.setStatusCode(404);
            response.addHeader(new BasicHeader("Connection", "close"));
            return;
        }

        final String targetString = target[3];
        final boolean loopback = target[2].startsWith("localhost");
        boolean matched = true;
        if (loopback) {
            matched = isPortMatch(target[2], port);
        }

        ServiceType type = null;
        // Because matched starts true, a first path segment naming a ServiceType is also looked up
        // for non-loopback hosts, and such requests end in 403 instead of being forwarded.
        if (matched) {
            try {
                if (target[4] != null) {
                    type = ServiceType.valueOf(target[4]);
                }
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }

        if (type == null) {
            if (!loopback || !matched) {
                // An origin-form target ("/path") is forwarded as a full URL built from its Host.
                this.webHandler.forward(request, response, target[0].startsWith("/") ? target[1] + "//" + target[2] + target[0] : target[0], port);
            } else if (targetString.equals("")) {
                sendError(response, targetString, 200, "Hey, there!", "close");
            } else {
                final var targetFile = new File(this.rootDirectory, targetString);
                // Runs before any file access, so a path such as ../x that resolves outside
                // rootDirectory is refused; directories are refused as well, both ending in 403.
                if (!isInsideRoot(targetFile)) {
                    valid = false;
                } else if (targetFile.isDirectory()) {
                    valid = false;
                } else if (targetFile.exists()) {
                    // Content-Type 설정
                    final var contentType =
                            targetFile.getPath().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" :
                                    targetFile.getPath().endsWith(".ts") ? "video/MP2T" :
                                            targetFile.getPath().endsWith(".mp4") ? "video/mp4" :
                                                    "text/html";
                    // The type comes from the extension, with anything other than .m3u8, .ts and
                    // .mp4 served as text/html.
                    response.setEntity(new FileEntity(targetFile, contentType));
                    response.setStatusCode(200);
                    Logger.logInfo("PROJX", this.tag, "Serving file " + targetFile.getPath());
                } else {
                    // A missing file gets 404 and leaves valid true, so the 403 below does not
                    // replace it.
                    sendError(response, targetFile.getPath(), 404, "NOT FOUND", "close");
                }
            }
        } else {
            // paths naming a service type are not served here
            valid = false;
        }

        if (!valid) {
            // valid is only cleared on paths that set no response of their own, so this 403
            // overwrites nothing.
            sendError(response, target[0], 403, "FORBIDDEN", "close");
        }
        HttpCoreConnection.logResponse(port + ":" + "RequestHandler", response);
    }

    /**
     * Fills six slots: [0] raw URI, [1] scheme, [2] host with optional port, [3] path without its
     * leading slash, [4] and [5] the first two path segments or null. /service/file.txt with Host
     * localhost:8080 gives {/service/file.txt, http:, localhost:8080, service/file.txt, service,
     * file.txt}; the query is stripped only for the segment split, so [3] keeps it.
     */
    private String[] parseTarget(final HttpRequest request) {
        final var target = new String[6];
        target[0] = request.getRequestLine().getUri();
        final var paths = UrlUtil.stripQuery(target[0]).split("/");

        if (target[0].startsWith("/")) {
            // target: /service/file.txt
            // paths: [, service, file.txt]
            final var header = request.getFirstHeader("Host");
            if (header != null) {
                // The scheme is not part of an origin-form target, so http: is assumed.
                target[1] = "http:";
                target[2] = header.getValue();
                target[3] = target[0];
                if (1 < paths.length) {
                    target[4] = paths[1];
                }
                if (2 < paths.length) {
                    target[5] = paths[2];
                }
            }
        } else if (target[0].startsWith("http")) {
            // target: http://localhost:8080/service/file.txt
            // paths: [http:, , localhost:8080, service, file.txt]
            if (paths != null && 2 < paths.length) {
                target[1] = paths[0];
                target[2] = paths[2];
                target[3] = target[0].replace(paths[0] + "//" + paths[2], "");
                if (3 < paths.length) {
                    target[4] = paths[3];
                }
                if (4 < paths.length) {
                    target[5] = paths[4];
                }
            }
        }

        // Slots 4 and 5 may stay null; only scheme, host and path are required.
        if (target[1] == null || target[2] == null || target[3] == null) {
            if (AgentConfig.isDebug()) {
                var dump = "target";
                for (final var s : target) {
                    dump = dump + "\n" + s;
                }
                Logger.logWarning("PROJX", this.tag, dump);
            }
            return null;
        }
        if (target[3].startsWith("/")) {
            target[3] = target[3].substring(1);
        }
        return target;
    }

    /**
     * Both sides are canonicalised, so .. segments and symbolic links resolve before comparing,
     * and Path.startsWith compares whole name elements, so a sibling such as root2 is not inside
     * root; an I/O failure counts as outside.
     */
    private boolean isInsideRoot(final File file) {
        try {
            final var base = new File(this.rootDirectory, "").getCanonicalFile().toPath();
            return file.getCanonicalFile().toPath().startsWith(base);
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * Accepts when the port in host equals the local port or when either is unknown: with local
     * port 8080, localhost:8080 and localhost give true and localhost:9090 gives false; with local
     * port -1 every host matches.
     */
    private boolean isPortMatch(final String host, final int port) {
        final var scheme = host.split(":");
        int p = -1;
        if (1 < scheme.length) {
            try {
                p = Integer.parseInt(scheme[1]);
            } catch (final NumberFormatException ignore) {
                // do nothing
            }
        }
        if (p != port) {
            if (AgentConfig.isDebug()) {
                Logger.logWarning("PROJX", this.tag, "port mismatch: " + p + "<->" + port + " " + host);
            }
            return p < 0 || port < 0;
        }
        return true;
    }

    /**
     * Builds an HTML page naming code, message and target and sets it with no declared length;
     * StringBodyWriter encodes it as UTF-8, matching the declared charset.
     */
    private static void sendError(final HttpResponse response, final String target, final int code, final String message, final String connection) {
        final String msg = code + " " + message + " for " + target;
        final String content = "<html><body><h1>" + msg + "</h1></body></html>";
        final EntityTemplate fixedLengthBody =
                new EntityTemplate(new StringBodyWriter(content));
        fixedLengthBody.setContentType("text/html; charset=UTF-8");
        response.setEntity(fixedLengthBody);
        response.setStatusCode(code);
        response.addHeader("Connection", connection);
        Logger.logError("PROJX", "RequestHandler", "RESPONSE: " + msg);
    }
}
