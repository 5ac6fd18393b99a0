/*
 * Extends the base record with network session times, codes and download and throughput counters.
 * Its copy constructor chains to the base copy, toString appends a "/" section, and reset clears
 * only the accumulated counters.
 */
package com.lanverio.mao.report;

public class ANSReportNetwork extends ANSReportBase {
	public String netType;
	public long tryTime;
	public long startTime;
	public long endTime;
	public int startCode;
	public int exitCode;
	public String NWcharac;
	public String cellId;
	public String mobileIP;
	public long activeDownload;
	public long totalDownload;
	public int avgTP;
	public int avgLatency;
	public int maxTP;
	public int duration;
	public int activeTime;
	public int playTime;
	
	public ANSReportNetwork() {
	
	}

	/**
	 * super copies the base fields first. This constructor then copies each of its own fields and
	 * also carrotMode, which the base copy skips.
	 */
	public ANSReportNetwork(ANSReportNetwork ansReportNetwork) {
		super(ansReportNetwork);

		this.netType = ansReportNetwork.netType;
		this.tryTime = ansReportNetwork.tryTime;
		this.startTime = ansReportNetwork.startTime;
		this.endTime = ansReportNetwork.endTime;
		this.startCode = ansReportNetwork.startCode;
		this.exitCode = ansReportNetwork.exitCode;
		this.NWcharac = ansReportNetwork.NWcharac;
		this.cellId = ansReportNetwork.cellId;
		this.mobileIP = ansReportNetwork.mobileIP;
		this.activeDownload = ansReportNetwork.activeDownload;
		this.totalDownload = ansReportNetwork.totalDownload;
		this.avgTP = ansReportNetwork.avgTP;
		this.avgLatency = ansReportNetwork.avgLatency;
		this.maxTP = ansReportNetwork.maxTP;
		this.duration = ansReportNetwork.duration;
		this.activeTime = ansReportNetwork.activeTime;
		this.playTime = ansReportNetwork.playTime;
		this.carrotMode = ansReportNetwork.carrotMode;
	}

	@Override
	public String toString() {
		return super.toString() + "/" + netType + "," + tryTime + "," + startTime +
				"," + endTime + "," + startCode + "," + exitCode + "," + NWcharac +
				"," + cellId + "," + mobileIP + "," + activeDownload + "," + totalDownload + 
				"," + avgTP + "," + avgLatency + "," + maxTP + "," + duration + "," + 
				activeTime + "," + playTime;
	}
	
	/**
	 * Zeroes only download, throughput and timing totals. netType, the start and end times, the
	 * codes, cellId and mobileIP are kept, so the same record can gather a new round of counts.
	 */
	public void reset() {
		activeDownload = 0;
		totalDownload = 0;
		avgTP = 0;
		avgLatency = 0;
		maxTP = 0;
		duration = 0;
		activeTime = 0;
		playTime = 0;
	}
}
