/*
 * Holds two byte tallies for a ProxyController, each guarded by its own lock so that A and B
 * updates never wait on each other. bytesTotal grows only through addB, in step with bytesB.
 */
package com.lanverio.mao.agent.tunnel.web;

final class ByteCounter {
	final ProxyController owner;
	
	private Object lockA;
	private Object lockB;
	
	public long bytesA;
	public long bytesB;
	public long bytesTotal;

	ByteCounter(ProxyController owner) {
		this.owner = owner;
		
        this.lockA = new Object();
        this.lockB = new Object();
    }
    
    public final void addA(long nr) {
        synchronized (lockA) {
        	bytesA += nr;
        }
    }
    
    public final void addB(long nr) {
        synchronized (lockB) {
        	bytesB += nr;
        	bytesTotal += nr;
        }
    }
}
