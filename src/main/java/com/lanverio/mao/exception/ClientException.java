/*
 * Client-side fetch error carrying a FetchError status, an HTTP status code (0 when none is
 * given), an optional HttpResponse and an optional wrapped exception. Every public constructor
 * funnels into the private one. toString prints status, code, message and wrapped exception.
 */
package com.lanverio.mao.exception;

import org.apache.http.HttpResponse;
import com.lanverio.mao.agent.aat.connection.FetchError;

/**
 * Client error exception
 */
public final class ClientException extends AgentException {

    /**
     * Held in this class's own field rather than passed to the superclass, so it appears in
     * toString but is not returned by getCause.
     */
    private Exception        cause;
    private HttpResponse      detail;
    private FetchError status;
    private int              statusCode;

    public ClientException(final String detailMessage,
            final FetchError status) {
        this(detailMessage, status, 0);
    }

    public ClientException(final String detailMessage, final FetchError status, final int statusCode) {
        this(detailMessage, null, status, statusCode, null);
    }

    public ClientException(final String detailMessage, final FetchError status, final int statusCode, final HttpResponse detail) {
        this(detailMessage, null, status, statusCode, detail);
    }

    public ClientException(final String detailMessage, final Exception delegate, final FetchError status,
                           final HttpResponse detail) { this(detailMessage, delegate, status, 0, detail); }

    private ClientException(final String detailMessage, final Exception delegate, final FetchError status,
                            final int statusCode, final HttpResponse detail) {
        super(detailMessage);
        this.cause = delegate;
        this.status = status;
        this.statusCode = statusCode;
        this.detail = detail;
    }

    public final FetchError getStatus() {
        return this.status;
    }

    /**
     * Lets a response be attached after construction.
     */
    public final void setDetail(final HttpResponse detail) {
        this.detail = detail;
    }

    @Override public final String toString() {
        return "ClientException: [" + this.status + ',' + this.statusCode + "] " + getMessage() + ' ' + this.cause;
    }
}
