/*
 * Streams a proxied upstream body into the client response when HttpCore writes the entity
 * WebHandler built around this writer. writeTo copies the WebInputStream to the output and passes
 * the copied byte count to setTimeout on the WebConnection. In every outcome it then closes the
 * output, the source and the connection and returns the connection to the pool. WebHandler.forward
 * returns without releasing the connection once this writer is attached, so the connection's
 * cleanup happens here.
 */
package com.lanverio.mao.agent.aat.server.handler;

import org.apache.http.entity.ContentProducer;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.tunnel.web.AmsLog;
import com.lanverio.mao.agent.tunnel.web.WebConnection;
import com.lanverio.mao.agent.tunnel.web.WebInputStream;
import com.lanverio.mao.log.ServiceLog;

import java.io.IOException;
import java.io.OutputStream;

final class ResponseWriter implements ContentProducer {

    final WebHandler handler;
    final WebConnection response;
    final WebInputStream source;

    ResponseWriter(final WebHandler handler, final WebConnection response, final WebInputStream source) {
        this.handler = handler;
        this.response = response;
        this.source = source;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        try {
            if (AgentConfig.isDebug()) {
                final String debug = "RESPONSE READING: " + this.response;
                AmsLog.logDebug("PROJX", this.handler.tag, debug);
                ServiceLog.logDebug("PROJX", this.handler.tag, debug);
            }
            // copyTo returns the number of bytes copied, and that count is what setTimeout
            // receives.
            final var size = this.source.copyTo(outputStream);
            this.response.setTimeout(size);
            if (AgentConfig.isDebug()) {
                final String debug = "RESPONSE READ: " + size + " " + this.response;
                AmsLog.logDebug("PROJX", this.handler.tag, debug);
                ServiceLog.logDebug("PROJX", this.handler.tag, debug);
            }
        } catch (final Exception e) {
            // only an interruption is swallowed here
            if (!(e instanceof InterruptedException)) {
                // Any other exception reaches HttpCore only after the finally block has finished
                // cleaning up.
                throw e;
            }
            AmsLog.logError("PROJX", this.handler.tag, e.toString());
        } finally {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", this.handler.tag, "RESPONSE CLOSED: " + this.response);
            }
            // Each close is guarded on its own, so a failure on one still lets the others and the
            // release run.
            try {
                outputStream.close();
            } catch (final IOException ignore) {
            }
            try {
                this.source.close();
            } catch (final IOException ignore) {
            }
            // The connection is closed before release hands it back to the pool, once per writeTo
            // call.
            this.response.close();
            this.handler.server.release(this.response);
        }
    }
}
