/*
 * Daily summary counters and lists as public fields, with a copy constructor and a toString that
 * writes stLogVer first and then one comma and slash delimited line.
 */
package com.lanverio.mao.report;

public class XDailySummaryReport {
	public static final String VERSION = "1.3";
	
	public String stLogVer 		= VERSION;
	// TAG #1
	public int bCLwifi 		;
	public int bBBon 		;
	public int bAutoWifiOn 	;
	// TAG #2
	public long wifiOnTime 	;
	public int sumAutoWifiOn;
	public int sumCutWifi;
	// TAG #3
	public int recommendedCnt;
	public int ignoredCnt;
	public int sumRecommendedConnect;
	// TAG #4
	public int apcnt 		;
	public String aplist 	;
	// TAG #5
	public String netTraffic;
	
	public XDailySummaryReport() {
	}
	
	/**
	 * Copies every field but stLogVer, which keeps VERSION. aplist and netTraffic share the
	 * source's String instances.
	 */
	public XDailySummaryReport(final XDailySummaryReport xdsr)
	{
		this.bCLwifi			= xdsr.bCLwifi;
		this.bBBon				= xdsr.bBBon ;
		this.bAutoWifiOn		= xdsr.bAutoWifiOn;
		this.wifiOnTime	= xdsr.wifiOnTime;
		this.sumAutoWifiOn		= xdsr.sumAutoWifiOn;
		this.sumCutWifi			= xdsr.sumCutWifi;
		this.apcnt				= xdsr.apcnt;
		this.aplist				= xdsr.aplist;
		this.netTraffic			= xdsr.netTraffic;
		this.recommendedCnt		= xdsr.recommendedCnt;
		this.ignoredCnt 		= xdsr.ignoredCnt;
		this.sumRecommendedConnect 		= xdsr.sumRecommendedConnect;
	}

	@Override
	public String toString() {
		
		final StringBuilder sb = new StringBuilder();
		// The order differs from the declarations: the TAG #3 counts come before the "/", then
		// wifiOnTime. A null aplist or netTraffic prints as "null".
		sb.append(stLogVer)	.append(",");
		sb.append(bCLwifi) 		.append(",");
		sb.append(bBBon) 		.append(",");
		sb.append(bAutoWifiOn)	.append(",");
		sb.append(recommendedCnt)	.append(",");
		sb.append(ignoredCnt)	.append(",");
		sb.append(sumRecommendedConnect)	.append("/");
		sb.append(wifiOnTime)	.append(",");
		sb.append(sumAutoWifiOn) .append(",");
		sb.append(sumCutWifi)	.append(",");
		sb.append(netTraffic)	.append(",");
		sb.append(apcnt)		.append(",");
		sb.append(aplist);
		return sb.toString();
	}

}
