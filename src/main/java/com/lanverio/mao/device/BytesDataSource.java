package com.lanverio.mao.device;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Read-only DataSource over a byte array. Each getInputStream starts a new stream at the first
 * byte, so the data can be read more than once.
 */
public final class BytesDataSource implements DataSource {

	private byte[] data;
	private String contentType;
	public BytesDataSource(final byte[] data, final String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	public final String getContentType() {
		// A null type falls back to generic binary.
		return contentType == null ? "application/octet-stream" : contentType;
	}

	public final InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public final String getName() {
		return "ByteArrayDataSource";
	}

	public final OutputStream getOutputStream() throws IOException {
		throw new IOException("Not Supported");
	}

}
