/*
 * Measures throughput on network 0 (cell fields) and network 1 (wifi fields) from cumulative byte
 * counters passed to recordSample. Each side has its own clock: start opens it, pause banks
 * running time, resume restarts it, and stop closes it by setting the start time to -1. Each
 * sample gives a last-interval rate, a three-interval rate and an overall average, all as bytes *
 * 8 per second. Mutators are synchronized; TrafficProfile reads the volatile fields directly.
 */
package com.lanverio.mao.agent.tunnel.web;

final class TrafficCounter {

	final TrafficProfile profile;
	volatile long cellStartTime;
	volatile long cellBytes;
	private volatile long[] cellSampleBytes;
	private volatile long[] cellSampleTime;
	volatile long cellTime;
	private volatile long cellLastTime;
	private volatile long cellPausedTime;
	volatile double cellRate;
	volatile double cellRecentRate;
	volatile double cellAverageRate;
	volatile boolean cellPaused;
	volatile long cellCount;
	
	volatile long wifiStartTime;
	volatile long wifiBytes;
	private volatile long[] wifiSampleBytes;
	private volatile long[] wifiSampleTime;
	volatile long wifiTime;
	private volatile long wifiLastTime;
	private volatile long wifiPausedTime;
	volatile double wifiRate;
	volatile double wifiRecentRate;
	volatile double wifiAverageRate;
	volatile boolean wifiPaused;
	volatile long wifiCount;
	
	/**
	 * Arguments are running byte totals per network, not deltas; each active side takes the
	 * difference from its stored total as the interval's bytes.
	 */
	final synchronized void recordSample(long cellNow, long wifiNow) {
		
		long now = System.currentTimeMillis(), elapsed;
		
		if(0 <= cellStartTime) {
			
			// Elapsed is banked paused time plus, when running, the time since the last sample or
			// resume; once a paused side's bank is spent it yields 0 and later samples skip that
			// side.
			elapsed = cellPausedTime;
			if(!cellPaused) {
				elapsed += (now - cellStartTime);
			}
			
			if(elapsed > 0) {
				
				long bytes = (cellNow - this.cellBytes);
				// A total below the stored one counts as 0 bytes and leaves the stored total
				// unchanged, so a counter reset never gives a negative rate.
				if(bytes >= 0) {
					this.cellBytes = cellNow;
				} else {
					bytes = 0;
				}
				cellTime += elapsed;
				// Wraps the sample count back to 1 on overflow.
				if(++cellCount <= 0) {
					cellCount = 1;
				}
				
				// Intervals under 200 still add to time and the average but not to the window or
				// cellRate; 50000 bytes over 400 gives 50000 * 8 / 0.4 = 1000000.
				if(elapsed >= 200) {
					cellSampleBytes[2] = cellSampleBytes[1];
					cellSampleBytes[1] = cellSampleBytes[0];
					cellSampleBytes[0] = bytes;
					cellSampleTime[2] = cellSampleTime[1];
					cellSampleTime[1] = cellSampleTime[0];
					cellSampleTime[0] = elapsed;
					cellRate = (bytes * 8.0) / (elapsed / 1000.0);
					cellRecentRate = ((cellSampleBytes[0] + cellSampleBytes[1]
							+ cellSampleBytes[2]) * 8.0)
							/ ((cellSampleTime[0] + cellSampleTime[1]
							+ cellSampleTime[2]) / 1000.0);
				}
				
				// The average divides the stored cumulative total by the summed timed intervals.
				cellAverageRate = (this.cellBytes * 8.0) / (cellTime / 1000.0);
				
				cellLastTime = now;
				// Restarting the clock at each sample keeps intervals from overlapping.
				cellStartTime = now;
			}
			
			cellPausedTime = 0;
		}
		
		if(0 <= wifiStartTime) {
			
			elapsed = wifiPausedTime;
			if(!wifiPaused) {
				elapsed += (now - wifiStartTime);
			}
			
			if(elapsed > 0) {
				
				long bytes = (wifiNow - this.wifiBytes);
				if(bytes >= 0) {
					wifiBytes = wifiNow;
				} else {
					bytes = 0;
				}
				wifiTime += elapsed;
				if(++wifiCount <= 0) {
					wifiCount = 1;
				}
				if(elapsed >= 200) {
					wifiSampleBytes[2] = wifiSampleBytes[1];
					wifiSampleBytes[1] = wifiSampleBytes[0];
					wifiSampleBytes[0] = bytes;
					wifiSampleTime[2] = wifiSampleTime[1];
					wifiSampleTime[1] = wifiSampleTime[0];
					wifiSampleTime[0] = elapsed;
					wifiRate = (bytes * 8.0) / (elapsed / 1000.0);
					wifiRecentRate = ((wifiSampleBytes[0] + wifiSampleBytes[1]
							+ wifiSampleBytes[2]) * 8.0)
							/ ((wifiSampleTime[0] + wifiSampleTime[1]
							+ wifiSampleTime[2]) / 1000.0);
				}
				wifiAverageRate = (wifiBytes * 8.0) / (wifiTime / 1000.0);
				wifiLastTime = now;
				wifiStartTime = now;
			}
			
			wifiPausedTime = 0;
		}
	}

	/**
	 * Resets only a stopped side, so calling it on a running side has no effect; byte totals,
	 * accumulated time and the average carry over between runs.
	 */
	final synchronized void start(int network) {
		
		long now = System.currentTimeMillis();
		
		if(network == 0) {
			if(cellStartTime < 0) {
				cellStartTime = now;
				cellSampleBytes[0] = 0;
				cellSampleBytes[1] = 0;
				cellSampleBytes[2] = 0;
				cellSampleTime[0] = 0;
				cellSampleTime[1] = 0;
				cellSampleTime[2] = 0;
				
				cellRate = 0;
				cellRecentRate = 0;
				cellPausedTime = 0;
				cellPaused = false;
				cellCount = 0;
			}
		} else if(network == 1) {
			if(wifiStartTime < 0) {
				wifiStartTime = now;
				wifiSampleBytes[0] = 0;
				wifiSampleBytes[1] = 0;
				wifiSampleBytes[2] = 0;
				wifiSampleTime[0] = 0;
				wifiSampleTime[1] = 0;
				wifiSampleTime[2] = 0;
				
				wifiRate = 0;
				wifiRecentRate = 0;
				wifiPausedTime = 0;
				wifiPaused = false;
				wifiCount = 0;
			}
		}
	}
	
	/**
	 * Only marks the side stopped; its totals stay for later reads and a later start.
	 */
	final synchronized void stop(int network) {
		
		if(network == 0) {
			if(cellStartTime >= 0) {
				cellStartTime = -1;
			}
		} else if(network == 1) {
			if(wifiStartTime >= 0) {
				wifiStartTime = -1;
			}
		}
	}
	
	/**
	 * Banks time since the last start, sample or resume; a second pause without resume does
	 * nothing.
	 */
	final synchronized void pause(int network) {
		
		long now = System.currentTimeMillis(), elapsed;
		
		if(network == 0) {
			if(0 <= cellStartTime) {
				if(!cellPaused) {
					cellPaused = true;
					elapsed = (now - cellStartTime);
					if(elapsed > 0) {
						cellPausedTime += elapsed;
					}
				}
			}
		} else if(network == 1) {
			if(0 <= wifiStartTime) {
				if(!wifiPaused) {
					wifiPaused = true;
					elapsed = (now - wifiStartTime);
					if(elapsed > 0) {
						wifiPausedTime += elapsed;
					}
				}
			}
		}
	}
	
	/**
	 * Restarts the clock at now, so the paused span is not counted twice.
	 */
	final synchronized void resume(int network) {
		
		long now = System.currentTimeMillis();
		
		if(network == 0) {
			if(0 <= cellStartTime) {
				if(cellPaused) {
					cellPaused = false;
					cellStartTime = now;
				}
			}
		} else if(network == 1) {
			if(0 <= wifiStartTime) {
				if(wifiPaused) {
					wifiPaused = false;
					wifiStartTime = now;
				}
			}
		}
	}
	
	private TrafficCounter(TrafficProfile profile) {
		
		this.profile = profile;
		// Start times of -1 mean both sides begin stopped.
		cellStartTime = -1;
		cellSampleBytes = new long[3];
		cellSampleTime = new long[3];
		cellLastTime = -1l;
		wifiStartTime = -1;
		wifiSampleBytes = new long[3];
		wifiSampleTime = new long[3];
		wifiLastTime = -1l;
	}
	
	TrafficCounter(TrafficProfile profile, byte unused) {
		this(profile);
	}
}
