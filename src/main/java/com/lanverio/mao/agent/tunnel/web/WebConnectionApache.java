/*
 * Implements WebConnection by wrapping one DownloadRequest, built in the constructor and run
 * through the ProxyController. Setup calls record timeouts, headers, the method and the body on
 * that request. receive hands the request to processRequest, and close hands it to finishRequest.
 * The getters read status, headers and entity from the request's response, returning -1 or null
 * while no response or entity exists. The constructor's elapsedTime is kept in sessionId and
 * returned by getElapsedTime.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.aat.connection.ResponseConverter;
import com.lanverio.mao.exception.ServerException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHeader;

public final class WebConnectionApache extends WebConnection {

	private final String tag = "WebConnectionX@" + Integer.toHexString(hashCode());

	private final Types.ServiceType serviceType;
	private final Types.MediaType mediaType;
	private final String url2;

	private final DownloadRequest transfer;
	private final ProxyController session;
	private long sessionId;
	/**
	 * Stays -1 until setTimeout stores a byte total.
	 */
	private long length = -1L;

	/**
	 * Returns the wrapped request, which is final and never null after construction.
	 */
	public final DownloadRequest isComplete() {
		return transfer;
	}

	@Override
	public final String toString() {
		return "WebConn: " + sessionId + " " + serviceType + " " + mediaType + " " + transfer;
	}

	public WebConnectionApache(final Types.ServiceType serviceType, final Types.MediaType mediaType,
			final String serverUrl, final String url, final NetworkMode networkMode, final int maxPriority,
	        final ProxyController proxy, final long elapsedTime, final long streamTimeout) {
		this.serviceType = serviceType;
		this.mediaType = mediaType;
		this.url2 = url;
		this.session = proxy;
		this.sessionId = elapsedTime;

		// This must run after serviceType and mediaType are assigned, because isResumable reads
		// them; resumable requests get a 3000 retry delay and the rest get 0.
		final boolean resumable = isResumable();
		final int retryDelay = resumable ? 3000 : 0;

		this.transfer = new DownloadRequest(proxy, streamTimeout, serverUrl, networkMode, maxPriority,
				resumable, retryDelay, serviceType, mediaType);

		// transfer is already set here, so the logged string includes it.
		if (AgentConfig.isDebug()) AmsLog.logDebug("PROJX", tag, "create: " + toString());
	}

	@Override
	public final Types.ServiceType getServiceType() {
		return serviceType;
	}

	@Override
	public final Types.MediaType getMediaType() {
		return mediaType;
	}

	@Override
	public final boolean isResumable() {
		// True only when both types are known; for example, a null mediaType makes the request
		// non-resumable with a retry delay of 0.
		return serviceType != null && mediaType != null;
	}

	@Override
	public final void setSessionId(final String method) {
		// Despite the parameter's role, the string becomes the request method.
		transfer.setMethod(method);
	}

	@Override
	public final void connect() {
		transfer.setConnectTimeout(20000);
	}

	@Override
	public final void disconnect() {
		// Only sets a 20-second read timeout on the request; nothing is closed.
		transfer.setReadTimeout(20000);
	}

	@Override
	public final void addHeader(final String name, final String value) {
		transfer.addHeader(new BasicHeader(name, value));
	}

	@Override
	public final void receive() throws ServerException, InterruptedException {
		session.processRequest(transfer, false);
	}

	@Override
	public final void close() {
		session.finishRequest(transfer);
	}

	@Override
	public final WebInputStream readResult() {
		// transfer is always set, so only a missing entity yields null.
		return transfer != null && transfer.getEntity() != null ? new WebInputStream(transfer) : null;
	}

	@Override
	public final int getStatusCode() {
		final int statusCode;
		final HttpResponse response = transfer.getResponse();
		if (response != null) {
			final StatusLine statusLine = response.getStatusLine();
			// -1 covers both a missing response and a missing status line, so callers cannot tell
			// the two apart.
			statusCode = statusLine != null ? statusLine.getStatusCode() : -1;
		} else {
			statusCode = -1;
		}
		return statusCode;
	}

	@Override
	public final long getContentLength() {
		final HttpEntity entity = transfer.getEntity();
		// HttpEntity reports -1 for an unknown length, the same value returned when there is no
		// entity.
		return entity != null ? entity.getContentLength() : -1L;
	}

	@Override
	public final String readBody() {
		final String statusMessage;
		final HttpResponse response = transfer.getResponse();
		if (response != null) {
			final StatusLine statusLine = response.getStatusLine();
			statusMessage = statusLine != null ? statusLine.getReasonPhrase() : null;
		} else {
			statusMessage = null;
		}
		return statusMessage;
	}

	@Override
	public final String getHost() {
		final String host;
		final HttpEntity entity = transfer.getEntity();
		if (entity != null) {
			final Header contentType = entity.getContentType();
			host = contentType != null ? contentType.getValue() : null;
		} else {
			host = null;
		}
		return host;
	}

	@Override
	public final String getPath() {
		final String path;
		final HttpEntity entity = transfer.getEntity();
		if (entity != null) {
			final Header contentEncoding = entity.getContentEncoding();
			path = contentEncoding != null ? contentEncoding.getValue() : null;
		} else {
			path = null;
		}
		return path;
	}

	@Override
	public final Header[] getCookies() {
		final HttpResponse response = transfer.getResponse();
		return response != null ? ResponseConverter.toEntries(response.getAllHeaders()) : null;
	}

	@Override
	public final String encodeUrl(final String name) {
		final HttpResponse response = transfer.getResponse();
		if (response != null) {
			// Only the first header with this name is used.
			final Header locationHeader = response.getFirstHeader(name);
			return locationHeader != null ? locationHeader.getValue() : null;
		} else {
			return null;
		}
	}

	@Override
	public final void write(final byte[] bytes) {
		// Only stores the body on the request; no I/O happens here.
		transfer.setBody(bytes);
	}

	@Override
	public final void setTimeout(final long totalBytes) {
		this.length = totalBytes;
		// Parsing happens only for a positive total and a buffered body, so setTimeout(0) just
		// stores 0. The buffer is decoded with the platform default charset, and any failure is
		// logged rather than thrown.
		if (0L < this.length && transfer.getBuffer() != null) {
			try {
				parseData(url2, transfer.getUrl(), new String(transfer.getBuffer()));
			} catch (final Throwable tx) {
				AmsLog.logException("PROJX", tag, tx);
			}
		}
	}

	@Override
	public final long getTotalBytes() {
		return length;
	}

	@Override
	public final long getElapsedTime() {
		return sessionId;
	}
}
