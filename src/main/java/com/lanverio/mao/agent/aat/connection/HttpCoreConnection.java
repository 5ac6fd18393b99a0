/*
 * Opens a single HTTP or HTTPS socket to one fixed target host and runs requests over it with
 * Apache HttpCore parts instead of a pooled client. The constructor fixes timeouts, buffer size
 * and the request interceptor chain. openSocket must then resolve, connect and bind the socket to
 * the DefaultHttpClientConnection before execute can send a request and return its response. close
 * may run from another thread while a socket is opening: the volatile closed flag is checked
 * during the open, so that open aborts with an IOException. Static helpers build a request from a
 * method and URL, and format requests and responses for debug logs.
 */
package com.lanverio.mao.agent.aat.connection;

import android.net.SSLCertificateSocketFactory;
import android.webkit.URLUtil;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.device.UrlUtil;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;

/**
 * HttpCoreの接続操作クラス。
 */
public final class HttpCoreConnection {
	/**
	 * Host, scheme and port that the socket connects to; the context also holds it for the
	 * Host-header interceptor.
	 */
	private final HttpHost target;
	@SuppressWarnings("deprecation")
	private final HttpParams params;
	private final HttpRequestExecutor executor;
	@SuppressWarnings("deprecation")
	private final BasicHttpProcessor processor;
	/**
	 * One execution context shared by every execute call; it carries the connection and the target
	 * host to the interceptors.
	 */
	private final HttpContext context;
	@SuppressWarnings({ "null", "deprecation" })
	private final DefaultHttpClientConnection connection;

	/**
	 * Builds the parameters and interceptor chain once, and each execute reuses them. A bufSize of
	 * zero or less leaves the buffer parameter unset, so connectSocket keeps the socket's own
	 * buffer sizes. connControlHeader adds the Connection-header interceptor, and log sends
	 * messages to AgentLog instead of Logger.
	 */
	@SuppressWarnings("deprecation")
	public HttpCoreConnection(final HttpHost target, final int connTimeout, final int soTimeout, final int bufSize,
			final boolean connControlHeader, final boolean log) {
		this.target = target;
		this.logEnabled = log;
		
		this.params = new BasicHttpParams();
		HttpConnectionParams.setTcpNoDelay(this.params, true);
		HttpConnectionParams.setConnectionTimeout(this.params, connTimeout);
		if (bufSize > 0) HttpConnectionParams.setSocketBufferSize(this.params, bufSize);
		HttpConnectionParams.setSoTimeout(this.params, soTimeout);
		
		this.processor = new BasicHttpProcessor();
        this.processor.addInterceptor(new RequestContent());
        this.processor.addInterceptor(new RequestTargetHost());
        if(connControlHeader) {
        	this.processor.addInterceptor(new RequestConnControl());
        }
        this.processor.addInterceptor(new RequestUserAgent());
        this.processor.addInterceptor(new RequestExpectContinue());
        
        this.executor = new HttpRequestExecutor();
		this.context = new BasicHttpContext(null);
		this.connection = new DefaultHttpClientConnection();
		// RequestTargetHost reads the target host from here when a request carries only a path.
		this.context.setAttribute(ExecutionContext.HTTP_CONNECTION, this.connection);
		this.context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, target);
	}
	
	/**
	 * Default socket buffers, no Connection-header interceptor, and messages go to Logger.
	 */
	public HttpCoreConnection(final HttpHost target, final int connTimeout, final int soTimeout) {
		this(target, connTimeout, soTimeout, -1, false, false);
	}

	@Override
	public final String toString() {
		// socket stays null until connectSocket runs; in that case the local address is left out.
		return "host=" + target + " conn=" + connection + " " + socket + (socket == null ? "" : socket.getLocalAddress());
	}
	
	@SuppressWarnings("deprecation")
	public final Socket openSocket(final InetAddress local, final int localPort, final ConnectionInfoImpl info) throws IOException {
		final Socket socket = connectSocket(target, local, localPort, info);
		if (closed) throw new IOException("connected closing " + toString());
		connection.bind(socket, params);
		return socket;
	}

	@SuppressWarnings("deprecation")
	public final Socket openSocket(final InetAddress local, final int localPort) throws IOException {
		final Socket socket = connectSocket(target, local, localPort, null);
		if (closed) throw new IOException("connected closing " + toString());
		connection.bind(socket, params);
		return socket;
	}

	@SuppressWarnings("deprecation")
	private Socket connectSocket(final HttpHost target, final InetAddress local, final int localPort, final ConnectionInfoImpl info) throws IOException {
		if (AgentConfig.isDebug()) log("PROJX", logTag, "binding " + toString());
		final long startms = System.currentTimeMillis();

		final InetSocketAddress local_sn;
		// A null local address or a negative port lets the socket bind any local address and an
		// ephemeral port.
		if (local == null || localPort < 0) {
			local_sn = null;
		}
		else {
			local_sn = new InetSocketAddress(local, localPort);
		}
		// https uses the platform SSL factory with a 10 s handshake timeout; every other scheme
		// gets a plain socket.
		if (target.getSchemeName() != null && target.getSchemeName().equals("https")) {
			socket = SSLCertificateSocketFactory.getDefault(10 * 1000).createSocket();
		}
		else {
			socket = new Socket();
		}
		// The original buffer sizes are kept only for the debug PROFILE line.
		final int buffer_size = HttpConnectionParams.getSocketBufferSize(params);
		final int receive_buffer = socket.getReceiveBufferSize();
		final int send_buffer = socket.getSendBufferSize();
		if (buffer_size > 0) {
			socket.setReceiveBufferSize(buffer_size);
			socket.setSendBufferSize(buffer_size);
		}
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		socket.bind(local_sn);
		
		try {
			int port = target.getPort();
			
			// HttpHost reports -1 when no port was given, so an https target gets 443 and any
			// other gets 80.
			if(port < 0) {
				if(target.getSchemeName().equals("https")) {
					port = 443;
				}
				else {
					port = 80; 
				}
			}
			
			// close() may have run while the socket was binding; the socket is closed here and the
			// open aborts.
			if (closed) {
				try {
					socket.close();
				}
				catch (IOException ignored) {
				}
				throw new IOException("bound closing " + toString());
			}
			if (AgentConfig.isDebug()) log("PROJX", logTag, "connecting " + toString());
			// A timeout of zero or less counts as 10 s for the name-resolution check below.
			int connect_timeout_ms = HttpConnectionParams.getConnectionTimeout(params);
			if (connect_timeout_ms <= 0) connect_timeout_ms = 10 * 1000;
			final long startms2 = System.currentTimeMillis();
			// Building the address from a host name resolves it, and a null address means
			// resolution failed.
			InetSocketAddress remote_sn = new InetSocketAddress(target.getHostName(), port);
			if (remote_sn.getAddress() == null) throw new IOException("InetSocketAddress(" + target.getHostName() + ", " + port + ") failed");
			
			// On models listed by BbPolicy, when a local address is given and the host resolved to
			// IPv6, the target is replaced by an IPv4 address built from the bytes
			// StringUtil.lastFourBytes returns, on the same port.
			if (BbPolicy.isListedModel()) {
				final InetAddress addr = remote_sn.getAddress();
				if (local != null && addr instanceof Inet6Address) {
					//convert into ipv4-mapped-address
					final byte[] ipv4_mapped_address = StringUtil.lastFourBytes(addr.getAddress());
					InetAddress ipv4 = InetAddress.getByAddress(ipv4_mapped_address);
					remote_sn = new InetSocketAddress(ipv4, port);
					log("PROJX", logTag, "convert ipv6 " + addr + " => " + ipv4);
				}
			}
			if (info != null) info.setLocalAddress(remote_sn.getAddress());
			
			// Resolution time counts against the connect timeout: with a 5000 ms timeout and 5200
			// ms spent resolving, the method throws before connecting. connect itself gets the raw
			// parameter, and Socket treats 0 as no limit.
			final long duration = System.currentTimeMillis() - startms2;
			if (duration >= connect_timeout_ms) throw new SocketTimeoutException("InetSocketAddress(" + target.getHostName() + ", " + port + ") takes too long");
			socket.connect(remote_sn, HttpConnectionParams.getConnectionTimeout(params));
			if (socket instanceof SSLSocket) {
				final SSLSocket sslSocket = (SSLSocket) socket;
				// The handshake runs now so certificate errors show up here. The handshake does
				// not tie the certificate to the host name, so the default HostnameVerifier checks
				// that; on a mismatch the socket is closed and the method throws.
				sslSocket.startHandshake();
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target.getHostName(), sslSocket.getSession())) {
					try {
						sslSocket.close();
					}
					catch (IOException ignored) {
					}
					throw new SSLPeerUnverifiedException("hostname verification failed for " + target.getHostName());
				}
			}
		}
		catch (SocketTimeoutException e) {
			// Debug builds log the socket endpoints and send a one-time report when either is
			// known. The method then throws a new exception that keeps only the message.
			if (AgentConfig.isDebug()) {
				final InetAddress inet = socket.getInetAddress();
				final SocketAddress remote = socket.getRemoteSocketAddress();
				final String where = "conn_timeout: socket=" + socket + " " + inet + " " + remote;
				log("PROJX", logTag, where);
				if (inet != null || remote != null) {
					DebugReporter.reportOnce("HttpCore: " + where + " for " + e.toString(), false, 0, 1070000000L);
				}
			}
			throw new SocketTimeoutException(e.getLocalizedMessage());
		}
		if (AgentConfig.isDebug()) log("PROJX", logTag, "PROFILE(" + ((System.currentTimeMillis() - startms)) + "ms) connected: " + toString()
				+ " buffer: " + receive_buffer + " " + send_buffer + " " + socket.getReceiveBufferSize() + " " + socket.getSendBufferSize() + " " + buffer_size);
		return socket;
	}

	private volatile boolean closed;
	@SuppressWarnings("deprecation")
	private volatile Socket socket;

	/**
	 * Calling close() again does nothing. closed is set first, so an open running on another
	 * thread fails its next closed check. The socket is closed before connection.shutdown so that
	 * a pending connect or read is released. I/O errors are only logged.
	 */
	public final void close() {
		if (closed) return;

		closed = true;
		final long startms = System.currentTimeMillis();
		if (socket != null) {
			if (AgentConfig.isDebug()) log("PROJX", logTag, "closing " + toString());
			try {
				socket.close();
			}
			catch (IOException e) {
				logError("PROJX", logTag, "close: " + toString() + " " + e.toString());
			}
		}
		if (connection != null) {
			if (AgentConfig.isDebug()) log("PROJX", logTag, "shutdown " + toString());
			try {
				connection.shutdown();
			}
			catch (IOException e) {
				logError("PROJX", logTag, "shutdown: " + toString() + " " + e.toString());
			}
		}
		if (AgentConfig.isDebug()) log("PROJX", logTag, "PROFILE(" + (System.currentTimeMillis() - startms) + "ms) closed: " + toString());
	}

	@SuppressWarnings("deprecation")
	public static HttpRequest createRequest(final HttpMethod httpMethod, final String url, final HeaderGroup headers, final byte[] data) {
		HttpRequest httpRequest = null;
		
		String path = url == null ? null : url.trim();
		String urlHead = null;
		if(URLUtil.isHttpUrl(path)) urlHead = "http://";
		else if(URLUtil.isHttpsUrl(path)) urlHead = "https://";
		
		// strip scheme and host, keeping only the path part
		if(urlHead != null) {
			path = path.substring(urlHead.length());
			String[] split = path.split("/");
			if(1 < split.length) path = path.substring(split[0].length());
			else path = "/";
		}
		path = UrlUtil.escapeIllegalChars(path);
		switch (httpMethod) {
		case GET: {
			final HttpGet http = new HttpGet(path);
			if (headers != null) http.setHeaders(headers.getAllHeaders());
			httpRequest = http;
			break;
		}
		case HEAD: {
			final HttpHead http = new HttpHead(path);
			if (headers != null) http.setHeaders(headers.getAllHeaders());
			httpRequest = http;
			break;
		}
		case DELETE: {
			final HttpDelete http = new HttpDelete(path);
			if (headers != null) http.setHeaders(headers.getAllHeaders());
			httpRequest = http;
			break;
		}
		case OPTIONS: {
			final HttpOptions http = new HttpOptions(path);
			if (headers != null) http.setHeaders(headers.getAllHeaders());
			httpRequest = http;
			break;
		}
		case POST: {
			final HttpPost http = new HttpPost(path);
			if (data != null) http.setEntity(new ByteArrayEntity(data));
			if (headers != null) http.setHeaders(headers.getAllHeaders());
			httpRequest = http;
			break;
		}
		case PUT: {
			final HttpPut http = new HttpPut(path);
			if (data != null) http.setEntity(new ByteArrayEntity(data));
			if (headers != null) http.setHeaders(headers.getAllHeaders());
			httpRequest = http;
			break;
		}
		case TRACE: {
			final HttpTrace http = new HttpTrace(path);
			if (headers != null) http.setHeaders(headers.getAllHeaders());
			httpRequest = http;
			break;
		}
		default:
			break;
		}
		return httpRequest;
	}

	@SuppressWarnings("deprecation")
	public final HttpResponse execute(final HttpRequest request) throws IOException, HttpException {
		try {
			request.setParams(params);
			executor.preProcess(request, processor, context);
			final HttpResponse response = executor.execute(request, connection, context);
			response.setParams(params);
			executor.postProcess(response, processor, context);
			return response;
		}
		catch (SocketTimeoutException e) {
			if (AgentConfig.isDebug()) {
				final InetAddress inet = socket.getInetAddress();
				final SocketAddress remote = socket.getRemoteSocketAddress();
				final String where = "resp_timeout: socket=" + socket + " " + inet + " " + remote;
				log("PROJX", logTag, where);
				if (inet != null || remote != null) {
					DebugReporter.reportOnce("HttpCore: " + where + " for " + e.toString(), false, 0, 1070000000L);
				}
			}
			throw new SocketTimeoutException(e.getLocalizedMessage());
		}
	}

	/**
	 * Meaningful only after openSocket has bound the connection.
	 */
	public final InetAddress getLocalAddress() {
		return connection.getLocalAddress();
	}

	@SuppressWarnings("deprecation")
	public static String dumpRequest(final HttpRequest request) {
		String message;
		if (request != null) {
			message = ">> Request: " + request.getRequestLine();
			final Header[] headers = request.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				message += "\nrequest header[" + i + "]=" + headers[i];
			}
		}
		else {
			message = ">> Request: " + "null";
		}
		
		return message;
	}

	@SuppressWarnings("deprecation")
	public static String dumpResponse(final HttpResponse response) {
		String message;
		if (response != null) {
			message = "<< Response: " + response.getStatusLine();
			final Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				message += "\nresponse header[" + i + "]=" + headers[i];
			}
		}
		else {
			message = "<< Response: " + "null";
		}

		return message;
	}

	@SuppressWarnings("deprecation")
	public static void logRequest(final String logTag, final HttpRequest request) {
		if (AgentConfig.isDebug()) Logger.logDebug("PROJX", logTag == null ? "HttpCore" : logTag, dumpRequest(request));
	}

	@SuppressWarnings("deprecation")
	public static void logResponse(final String logTag, final HttpResponse response) {
		if (AgentConfig.isDebug()) Logger.logDebug("PROJX", logTag == null ? "HttpCore" : logTag, dumpResponse(response));
	}

	/**
	 * Per-instance tag from the identity hash, so lines from concurrent connections can be told
	 * apart.
	 */
	private final String logTag = "HttpCore@" + Integer.toHexString(hashCode());
	private boolean logEnabled = false;
	
	/**
	 * logEnabled comes from the constructor's log flag and sends output to AgentLog, otherwise to
	 * Logger; logError does the same at warning level.
	 */
	private void log(final String logLevel, final String logTag, final String message) {
		if (logEnabled) {
			AgentLog.logDebug(logLevel, logTag, message);
		}
		else {
			Logger.logDebug(logLevel, logTag, message);
		}
	}

	private void logError(final String logLevel, final String logTag, final String message) {
		if (logEnabled) {
			AgentLog.logWarning(logLevel, logTag, message);
		}
		else {
			Logger.logWarning(logLevel, logTag, message);
		}
	}
}
