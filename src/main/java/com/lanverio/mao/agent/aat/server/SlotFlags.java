/*
 * Holds one boolean per slot of a MediaConnection, all false at first.
 */
package com.lanverio.mao.agent.aat.server;

public final class SlotFlags {
	
	final MediaConnection owner;
	
	private boolean[] flags;
    
    public SlotFlags(MediaConnection owner, int count) {
    	this.owner = owner;
    	this.flags = new boolean[count];
    }
    
}
