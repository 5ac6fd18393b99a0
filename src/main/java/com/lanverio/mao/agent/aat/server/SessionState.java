/*
 * Four session states; MediaSession starts in IDLE.
 */
package com.lanverio.mao.agent.aat.server;

public enum SessionState {

	UNDEFINED, IDLE, PREPARING, STREAMING;
	
}
