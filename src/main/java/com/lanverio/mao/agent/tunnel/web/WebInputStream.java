/*
 * Wraps either a DownloadRequest or a plain InputStream and copies its content into a given
 * OutputStream, returning the number of bytes.
 */
package com.lanverio.mao.agent.tunnel.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.aat.address.Countable;

public final class WebInputStream {

	private final String logTag = "WebInputStream@" + Integer.toHexString(hashCode());
	private DownloadRequest source;
	private InputStream inputStream;
	private Countable fileSource;

	public WebInputStream(final DownloadRequest source) {
		this.source = source;
	}

	public WebInputStream(final InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public final long copyTo(final OutputStream outputStream) throws IOException {
		long copied = 0L;
		// fileSource is checked first, then the stream, then the request; with none set the result
		// is 0.
		if (fileSource != null) {
			copied = fileSource.count();
			if (AgentConfig.isDebug()) AmsLog.logDebug("PROJX", logTag, "readFileStream: " + copied);
		} else if (inputStream != null) {
			copied = copyFromStream(outputStream);
		} else if (source != null) {
			copied = source.download(outputStream);
		}
		return copied;
	}
	
	private long copyFromStream(final OutputStream outputStream) throws IOException {
		int count;
		long copied = 0L;
		int bytesRead;
		byte[] buffer = new byte[8192];
		// Reads up to 8192 bytes at a time until read returns -1; for example, 20000 bytes may
		// arrive as 8192, 8192 and 3616 and return 20000. The output is neither flushed nor
		// closed.
		while ((bytesRead = inputStream.read(buffer)) >= 0) {
			count = bytesRead;
			outputStream.write(buffer, 0, count);
			copied += count;
		}
		if (AgentConfig.isDebug()) AmsLog.logDebug("PROJX", logTag, "readInputStream: " + copied);
		return copied;
	}
	
	public final void close() throws IOException {
		// Only the plain stream is closed; a DownloadRequest source is not closed here.
		if (inputStream != null) inputStream.close();
	}
}
