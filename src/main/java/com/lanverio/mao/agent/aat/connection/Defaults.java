package com.lanverio.mao.agent.aat.connection;

/**
 * Default settings for outgoing connections.
 */
public final class Defaults {

	/** 0 lets the system pick an ephemeral local port when a socket is bound. */
	private static final int LOCAL_PORT = 0;

	private Defaults() {
	}

	/**
	 * Local port that outgoing sockets bind to when none is set.
	 */
	public static int getLocalPort() {
		return LOCAL_PORT;
	}
}
