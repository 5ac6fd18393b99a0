/*
 * Reads an HTTP entity's whole content stream into a byte array in memory, using the declared
 * content length only to size the initial buffer.
 */
package com.lanverio.http.util;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;

final public class EntityUtils {
	public static byte[] toByteArray(final HttpEntity entity) throws IOException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		InputStream instream = entity.getContent();
		// An entity with no content stream gives null rather than an empty array.
		if (instream == null) {
			return null;
		}
		try {
			if (entity.getContentLength() > Integer.MAX_VALUE) {
				throw new IllegalArgumentException(
						"HTTP entity too large to be buffered in memory");
			}
			// An unknown length is reported as negative, for example -1, and falls back to a
			// 4096-byte starting capacity; the buffer still grows past it as reads append.
			int i = (int) entity.getContentLength();
			if (i < 0) {
				i = 4096;
			}
			ByteArrayBuffer buffer = new ByteArrayBuffer(i);
			byte[] tmp = new byte[4096];
			int l;
			while ((l = instream.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
			return buffer.toByteArray();
		} finally {
			// Runs on every path, including the size check's exception, so the stream is closed.
			instream.close();
		}
	}

}
