/*
 * Writes a fixed string as a UTF-8 body for sendError's pages; closing the OutputStreamWriter also
 * closes the stream it wraps, so writeTo ends the entity.
 */
package com.lanverio.mao.agent.aat.server.handler;

import org.apache.http.entity.ContentProducer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

final class StringBodyWriter implements ContentProducer {

    final String content;

    StringBodyWriter(final String content) {
        this.content = content;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        final var writer = new OutputStreamWriter(outputStream, "UTF-8");
        writer.write(this.content);
        writer.flush();
        writer.close();
    }
}
