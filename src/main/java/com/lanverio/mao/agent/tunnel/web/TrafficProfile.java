/*
 * Callers drive timing with startTiming, periodic recordTraffic samples, pauseTiming/resumeTiming
 * and stopTiming, then read activity and rates back. Network 2 fans out to both sides in the
 * timing calls and isActive. Unknown network values do nothing, or return false or -1.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.device.StringUtil;

/**
 * Per-transfer statistics for networks 0 and 1. Timing and rates go to TrafficCounter, try counts
 * to TrafficStats2.
 */
public final class TrafficProfile {

	public final void recordTry(int network) {
		tries.increment(network);
	}
	
	public final void recordTryStart(long bytes, int network) {
		tries.record(bytes, network);
	}
	
	public final void recordTryEnd(long bytes, int network) {
		tries.recordAlt(bytes, network);
	}
	
	// network 2 stands for both networks 0 and 1
	public final void startTiming(int network) {
		if(network == 2) {
			traffic.start(0);
			traffic.start(1);
		} else {
			traffic.start(network);
		}
	}
	
	public final void recordTraffic(long cell, long wifi) {
		traffic.recordSample(cell, wifi);
	}
	
	public final void stopTiming(int network) {
		if(network == 2) {
			traffic.stop(0);
			traffic.stop(1);
		} else {
			traffic.stop(network);
		}
	}
	
	public final void pauseTiming(int network) {
		if(network == 2) {
			traffic.pause(0);
			traffic.pause(1);
		} else {
			traffic.pause(network);
		}
	}
	
	public final void resumeTiming(int network) {
		if(network == 2) {
			traffic.resume(0);
			traffic.resume(1);
		} else {
			traffic.resume(network);
		}
	}

	/**
	 * A paused side still counts as active, since only stop clears the start time; network 2 is
	 * true if either side is active.
	 */
	public final boolean isActive(int network) {
		if(network == 0) {
			return 0 <= traffic.cellStartTime;
		} else if(network == 1) {
			return 0 <= traffic.wifiStartTime;
		} else if(network == 2) {
			return 0 <= traffic.cellStartTime || 0 <= traffic.wifiStartTime;
		}
		return false;
	}
	/**
	 * Network 2 is not expanded here and returns false.
	 */
	public final boolean isPaused(int network) {
		if(network == 0) {
			return traffic.cellPaused;
		} else if(network == 1) {
			return traffic.wifiPaused;
		}
		return false;
	}
	
	/**
	 * Returns the three-interval rate, or -1 before any timed interval has accumulated on that
	 * network and for any other network value.
	 */
	public final double getRate(int network) {
		
		double rate = -1;
		
		if(network == 0) {
			if(0 < traffic.cellTime) {
				rate = traffic.cellRecentRate;
			}
		} else if(network == 1) {
			if(0 < traffic.wifiTime) {
				rate = traffic.wifiRecentRate;
			}
		}
		
		return rate;
	}
	
	/**
	 * Same -1 rule as getRate, for the whole-run average of network 1.
	 */
	public final double getWifiAverageRate() {
		
		double rate = -1;
		
		if(0 < traffic.wifiTime) {
			rate = traffic.wifiAverageRate;
		}
		
		return rate;
	}
	
	@Override
	public final String toString() {
		
		// Dumps byte totals, times, try counts and the three rates per network, formatted through
		// StringUtil.formatBytes.
		return "XProfile[CELL:bytes=" + traffic.cellBytes + " time=" + traffic.cellTime
			+ " WIFI:bytes=" + traffic.wifiBytes + " time=" + traffic.wifiTime
			+ " CELL:try=" + tries.count0 + "(" + tries.samples0 + "," + tries.samples2 + ")"
			+ " WIFI:try=" + tries.count1 + "(" + tries.samples1 + "," + tries.samples3 + ")"
				
			+ " CELL:cur=" + StringUtil.formatBytes(traffic.cellRate, 1000.0, 2, true)
			+ " rec=" + StringUtil.formatBytes(traffic.cellRecentRate, 1000.0, 2, true)
			+ " ave=" + StringUtil.formatBytes(traffic.cellAverageRate, 1000.0, 2, true)
			+ " pasued=" + traffic.cellPaused + " num=" + traffic.cellCount
			
			+ " WIFI:cur=" + StringUtil.formatBytes(traffic.wifiRate, 1000.0, 2, true)
			+ " rec=" + StringUtil.formatBytes(traffic.wifiRecentRate, 1000.0, 2, true)
			+ " ave=" + StringUtil.formatBytes(traffic.wifiAverageRate, 1000.0, 2, true)
			+ " pasued=" + traffic.wifiPaused + " num=" + traffic.wifiCount
			
			+ "]";
	}

	/**
	 * Both helpers are created with this profile and live as long as it.
	 */
	private TrafficCounter traffic = new TrafficCounter(this, (byte) 0);
	private TrafficStats2 tries = new TrafficStats2(this);
}
