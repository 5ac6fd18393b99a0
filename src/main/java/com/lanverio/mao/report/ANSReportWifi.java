/*
 * Adds Wi-Fi identity and RSSI fields on top of the network report. toString yields three
 * "/"-separated sections: base, network, Wi-Fi.
 */
package com.lanverio.mao.report;

public class ANSReportWifi extends ANSReportNetwork {
	public String ssid;
	public String bssid;
	public String wifiIP;
	public int enteringRssi;
	public int exitingRssi;
	public int minGoodRssi;
	public int maxBadRssi;
	public int myfiOn;
	public int myfiAP;
	
	public ANSReportWifi() {
	
	}

	/**
	 * The super chain copies the base and network fields before these. The inherited reset()
	 * leaves these Wi-Fi fields untouched.
	 */
	public ANSReportWifi(ANSReportWifi ansReportWifi) {
		super(ansReportWifi);

		this.ssid = ansReportWifi.ssid;
		this.bssid = ansReportWifi.bssid;
		this.wifiIP = ansReportWifi.wifiIP;
		this.enteringRssi = ansReportWifi.enteringRssi;
		this.exitingRssi = ansReportWifi.exitingRssi;
		this.minGoodRssi = ansReportWifi.minGoodRssi;
		this.maxBadRssi = ansReportWifi.maxBadRssi;
		this.myfiOn = ansReportWifi.myfiOn;
		this.myfiAP = ansReportWifi.myfiAP;
	}

	@Override
	public String toString() {
		return super.toString() + "/" + ssid + "," + bssid + "," + wifiIP + "," +
				enteringRssi + "," + exitingRssi + "," + minGoodRssi + "," + maxBadRssi +
				"," + myfiOn + "," + myfiAP;
	}
}
