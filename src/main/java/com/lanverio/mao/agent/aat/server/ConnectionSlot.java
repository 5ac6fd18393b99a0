/*
 * Holds one numbered slot of a MediaConnection: its index, a status, an ssrc and three long
 * values, all starting at -1 except ssrc at 0, and toString prints them in brackets.
 */
package com.lanverio.mao.agent.aat.server;

public final class ConnectionSlot {
	
	final MediaConnection owner;
	
	private int index;
	private int status;
	private int ssrc;
	private long use;
	private long pnr;
	private long pos;
    
    public ConnectionSlot(MediaConnection owner, int i) {
    	this.owner = owner;
    	this.index = i;
    	this.status = -1;
    	this.ssrc = 0;
    	this.use = -1L;
    	this.pnr = -1L;
    	this.pos = -1L;
    }
    
    @Override
    public final String toString() {
    	return "[" + index + ":" + status + ":" + ssrc + ":" + use + "," + pnr + "," + pos + "]";
    }
    
}
