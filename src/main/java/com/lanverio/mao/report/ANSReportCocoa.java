/*
 * Adds throughput, latency and network identity fields. toString appends them after "/" to the
 * base text, without exitCode.
 */
package com.lanverio.mao.report;

public class ANSReportCocoa extends ANSReportBase {
	public int estTP;
	public int estLatency;
	public int exitCode; 
	public String netType;
	public String cellId;
	public String ssid;
	public String bssid;
	public String wifiIP;
	public String mobileIP;

	@Override
	public String toString() {
		return super.toString() + "/" + estTP + "," + estLatency + "," + netType + "," +
				cellId + "," + ssid + "," + bssid + "," + wifiIP +"," + mobileIP;
	}
}
