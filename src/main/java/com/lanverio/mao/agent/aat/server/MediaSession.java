/*
 * Session object that holds a Marker starting as null, its own twenty-slot MediaConnection and a
 * volatile state starting at IDLE; toString shows the label and the state.
 */
package com.lanverio.mao.agent.aat.server;

import com.lanverio.mao.agent.aat.address.Marker;

public final class MediaSession implements MediaSessionHandle {
	
	final private String label = "MediaSession@" + Integer.toHexString(hashCode());
	private Marker mediaStream = null;
    
    private MediaConnection connection = new MediaConnection(); 
    
    volatile private SessionState state = SessionState.IDLE;
    
    @Override
    public final String toString() {
    	return "[" + label + ":" + state + "]";
    }
    
}
