/*
 * Mutable public record of one measurement for a ProxyController: byte count, elapsed time, speed
 * and ratio, all set by the constructor.
 */
package com.lanverio.mao.agent.tunnel.web;

final class ConnectionStats {
	final ProxyController controller;
	
	public long bytes;
    public long elapsed;
    public double speed;
    public double ratio;

    public ConnectionStats(ProxyController controller, long bytes, long elapsed, double speed, double ratio) {
        this.controller = controller;
    	this.bytes = bytes; 
        this.elapsed = elapsed; 
        this.speed = speed; 
        this.ratio = ratio; 
    }
}
