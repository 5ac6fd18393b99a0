/*
 * Agent exception for server-side errors, carrying only a message.
 */
package com.lanverio.mao.exception;

/**
 * Server error exception
 */
public final class ServerException extends AgentException {

    public ServerException(final String detailMessage) {
        super(detailMessage);
    }

}
