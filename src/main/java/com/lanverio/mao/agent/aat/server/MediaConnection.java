/*
 * Builds twenty ConnectionSlot objects, indexed 0 to 19, that each point back at this connection,
 * then a SlotFlags sized to match.
 */
package com.lanverio.mao.agent.aat.server;

public final class MediaConnection {
	
	final private String label = "MediaConnection@" + Integer.toHexString(hashCode());
	private ConnectionSlot[] slots = new ConnectionSlot[20];
	private SlotFlags slotFlags;
    
    public MediaConnection() {
    	for (int i = 0; i < slots.length; i++)
    		slots[i] = new ConnectionSlot(this, i);
    	this.slotFlags = new SlotFlags(this, slots.length);
    }
    
}
