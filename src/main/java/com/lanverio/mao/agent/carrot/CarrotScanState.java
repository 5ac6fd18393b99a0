/*
 * Tracks one Wi-Fi scan cycle. markScanning records that a scan is under way and why, and
 * setResults stores the results and clears the scanning flag. setResults decides fromMao from
 * whether scanning was still set when the results arrived. reset clears all of it. The writers are
 * synchronized; isScanning, getScanTime and getElapsed read the fields without the lock.
 */
package com.lanverio.mao.agent.carrot;

import com.lanverio.mao.device.DateUtil;

import java.util.List;

public final class CarrotScanState {

	private volatile boolean fromMao;
	private volatile boolean scanning = false;
	private String reason = "";
	private long startTime;
	private long scanTime;
	private List results;
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(DateUtil.formatDate(this.scanTime, "kk:mm:ss")).append(this.fromMao ? " mao" : " sys");
		sb.append(" scan=");
		if (this.results != null) {
			sb.append(this.results.size());
		}
		
		return sb.toString();
	}
	
	public final synchronized void reset() {
		this.fromMao = false;
		this.scanning = false;
		this.reason = "";
		this.startTime = System.currentTimeMillis();
		this.scanTime = 0;
		this.results = null;
	}

	public final boolean isScanning() {
		return this.scanning;
	}
	
	public final long getScanTime() {
		return this.scanTime;
	}
	
	public final long getElapsed() {
		// Stays 0 until results have been set since the last reset. For example, results stored at
		// 10,000 ms and read at 12,500 ms give 2,500.
		return 0 < this.scanTime ? System.currentTimeMillis() - this.scanTime : 0;
	}
	
	public final synchronized List getResults() {
		return this.results;
	}
	
	public final synchronized void markScanning(boolean scanning, String reason) {
		this.scanning = scanning;
		this.reason = reason;
		this.startTime = System.currentTimeMillis();
	}
	
	public final synchronized void setResults(List results) {
		// fromMao must be captured before scanning is cleared. The reason survives only for
		// results that arrive while scanning is set.
		this.fromMao = this.scanning;
		if (!this.fromMao) {
			this.reason = "";
		}
		this.scanning = false;
		this.scanTime = System.currentTimeMillis();
		this.results = results;
	}
	
	
}
