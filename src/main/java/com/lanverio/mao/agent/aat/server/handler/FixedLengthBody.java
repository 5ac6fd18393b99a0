package com.lanverio.mao.agent.aat.server.handler;

import com.lanverio.http.entity.ContentWriter;
import com.lanverio.http.entity.StreamingEntity;

public final class FixedLengthBody extends StreamingEntity {
    private long contentLength = -1;

    public FixedLengthBody(final ContentWriter writer) {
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
