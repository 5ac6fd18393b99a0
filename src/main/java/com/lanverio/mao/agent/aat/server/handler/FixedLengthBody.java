/*
 * An EntityTemplate whose length stays -1, meaning unknown to HttpCore, until setContentLength
 * supplies one; WebHandler sets it only when the upstream length is known, and isStreaming always
 * reports false.
 */
package com.lanverio.mao.agent.aat.server.handler;

import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

public final class FixedLengthBody extends EntityTemplate {
    private long contentLength = -1;

    public FixedLengthBody(final ContentProducer writer) {
        super(writer);
    }

    @Override
    public long getContentLength() {
        return this.contentLength;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    public void setContentLength(long l) { this.contentLength = l; }
}
