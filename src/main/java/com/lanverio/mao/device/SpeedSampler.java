/*
 * Holds a TrafficMonitor and a five-slot array of doubles with an offset that starts at 0.
 */
package com.lanverio.mao.device;

public final class SpeedSampler {
	
	final TrafficMonitor monitor;

	public SpeedSampler(TrafficMonitor monitor) {
		this.monitor = monitor;
		sampleWindowSize = 5;
		samples = new double[sampleWindowSize];
		sampleOffset = 0;
	}
	
	private double[] samples;
	private int sampleOffset;
	private int sampleWindowSize;
}
