package com.lanverio.mao.exception;

/**
 * Base exception for errors raised by the agent.
 */
@SuppressWarnings("serial")
public class AgentException extends Exception {

    public AgentException(final String detailMessage) {
        super(detailMessage);
    }

}
