package com.lanverio.mao.agent.tunnel.web;

final class TrafficStats2 {
	final TrafficProfile owner;
	
	/**
	 * Minimums start at Long.MAX_VALUE so the first recorded value always replaces them. Maximums
	 * start at zero, so negative values never raise them.
	 */
	TrafficStats2(TrafficProfile traffic) {
		owner = traffic;
		min0 = Long.MAX_VALUE;
		min1 = Long.MAX_VALUE;
		min2 = Long.MAX_VALUE;
		min3 = Long.MAX_VALUE;
	}
	
	volatile long count0, count1;
	private volatile long sum0, sum1, sum2, sum3;
	private volatile long min0, min1, min2, min3;
	private volatile long max0, max1, max2, max3;
	volatile long samples0, samples1, samples2, samples3;
	
	public final synchronized void increment(int i) {
		if(i == 0) {
			count0++;
			// Wraps a counter that overflowed past Long.MAX_VALUE back to zero instead of leaving
			// it negative.
			if(count0 < 0) {
				count0 = 0;
			}
		} else if(i == 1) {
			count1++;
			if(count1 < 0) {
				count1 = 0;
			}
		}
	}
	
	/**
	 * Indexes other than 0 and 1 are ignored here and in recordAlt.
	 */
	public final synchronized void record(long value, int i) {
		if(i == 0) {
			sum0 += value;
			if(value < min0) {
				min0 = value;
			}
			if(value > max0) {
				max0 = value;
			}
			samples0++;
		} else if(i == 1) {
			sum1 += value;
			if(value < min1) {
				min1 = value;
			}
			if(value > max1) {
				max1 = value;
			}
			samples1++;
		}
	}
	
	public final synchronized void recordAlt(long value, int i) {
		if(i == 0) {
			sum2 += value;
			if(value < min2) {
				min2 = value;
			}
			if(value > max2) {
				max2 = value;
			}
			samples2++;
		} else if(i == 1) {
			sum3 += value;
			if(value < min3) {
				min3 = value;
			}
			if(value > max3) {
				max3 = value;
			}
			samples3++;
		}
	}
}
