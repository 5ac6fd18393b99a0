package com.lanverio.mao.agent.scan.db;

/**
 * One network seen under a cell id in LocationDatabase. The scanned bounds are times; -1 marks a
 * bound that is unset.
 */
public final class NetworkEntry {
	public String bssid;
	public String ssid;
	public long scannedMax;
	public long scannedMin;

	public NetworkEntry(String bssid, String ssid, long scannedMax, long scannedMin) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.scannedMax = scannedMax;
		this.scannedMin = scannedMin;
	}

	@Override
	public final String toString() {
		return this.bssid + "," + this.ssid + "," + this.scannedMax + "," + this.scannedMin;
	}
}
