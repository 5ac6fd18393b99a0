/*
 * Mutable record of one session's Wi-Fi and network measurements, grouped into TAG sections.
 * Callers write its public fields directly. reset loads the start values: -1 for unknown times,
 * codes, frequency and link speed, -90 for both RSSI fields, zeros for counters and traffic, and
 * empty strings for text. The copy constructor duplicates field values, and toString renders one
 * comma and slash delimited line for logging.
 */
package com.lanverio.mao.report;

import com.lanverio.mao.device.DateUtil;

import java.util.Locale;

public class XANSReport {
	/**
	 * Used as the initial value of ansLogVer on every instance.
	 */
	public static final String VERSION = "1.3";
	
	// TAG #1
	public String 			ansLogVer = VERSION;
	public String 			sessionId;
	public long 			sessionTM;
	public int 				bCLwifi;
	public int 				bBBon;
	public int 				bAutoWifiOn;
	public boolean 			bScrOn;			// Screen On
	public int 				bProxy;
	// TAG #2
	public int 				wifiCutLvl;
	public int 				netCellState;
	// TAG #3
	public long 			startTime;		// 로그파일에 표기된 시간이 아닌 epoch
	public long 			endTime;
	public int 				startCode;
	public int 				exitCode;
	public int 				rsnCode;
	public int 				sRsnCode;
	// TAG #5
	public int 				bwifiState;
	public int 				iwhoWifi;		// 와이파이 주체
	public int 				evtCode;
	public String 			netType;
	// TAG #6
	public long 			usgStart;
	public long 			usgEnd;
	public long 			wifiSysTraffic;
	public long 			cellSysTraffic;
	// TAG #7
	public String 			ssid;
	public String 			bssid;
	public String 			wifiIP;
	public double 			avgTP;
	public double 			maxTP;
	public double 			estTP;
	public double 			startTP;
	public int 				enteringRssi;	// 접속이벤트시 rssi
	public int 				exitingRssi;	// 이탈이벤트시 rssi
	public int 				linkspd;
	public int 				apfreq;
	public String 			cellId;			// 셀룰러 기지국ID
	public String 			mobileIP;
	public int 				cntCutWifi;
	public int 				cutThrd;
	// TAG #8 BBStat Performance
	public int 				bbstm;
	public double 			bbwftp;
	public double 			bbcelltp;
	
	public XANSReport()
	{
	}
	
	/**
	 * Copies each field except ansLogVer, which keeps its initializer value VERSION. String fields
	 * share the source's immutable instances, and a null argument throws NullPointerException.
	 */
	public XANSReport(XANSReport xansReport)
	{
		this.sessionId = xansReport.sessionId;
		this.sessionTM = xansReport.sessionTM;
		this.bCLwifi = xansReport.bCLwifi;
		this.bBBon = xansReport.bBBon;
		this.bAutoWifiOn = xansReport.bAutoWifiOn;
		this.bScrOn = xansReport.bScrOn;
		this.bProxy = xansReport.bProxy;

		this.wifiCutLvl = xansReport.wifiCutLvl;
		this.netCellState = xansReport.netCellState;
		this.startTime = xansReport.startTime;
		this.endTime = xansReport.endTime;
		this.startCode = xansReport.startCode;
		this.exitCode = xansReport.exitCode;
		this.rsnCode = xansReport.rsnCode;
		this.sRsnCode = xansReport.sRsnCode;

		this.bwifiState = xansReport.bwifiState;
		this.iwhoWifi = xansReport.iwhoWifi;
		this.evtCode = xansReport.evtCode;
		this.netType = xansReport.netType;

		this.usgStart = xansReport.usgStart;
		this.usgEnd = xansReport.usgEnd;
		this.wifiSysTraffic = xansReport.wifiSysTraffic;
		this.cellSysTraffic = xansReport.cellSysTraffic;

		this.ssid = xansReport.ssid;
		this.bssid = xansReport.bssid;
		this.wifiIP = xansReport.wifiIP;
		this.avgTP = xansReport.avgTP;
		this.maxTP = xansReport.maxTP;
		this.estTP = xansReport.estTP;
		this.startTP = xansReport.startTP;

		this.enteringRssi = xansReport.enteringRssi;
		this.exitingRssi = xansReport.exitingRssi;
		this.linkspd = xansReport.linkspd;
		this.apfreq = xansReport.apfreq;
		this.cellId = xansReport.cellId;
		this.mobileIP = xansReport.mobileIP;
		this.cntCutWifi = xansReport.cntCutWifi;
		this.cutThrd = xansReport.cutThrd;

		this.bbstm = xansReport.bbstm;
		this.bbwftp = xansReport.bbwftp;
		this.bbcelltp = xansReport.bbcelltp;
	}

	/**
	 * Leaves bScrOn, bProxy, startCode, exitCode, rsnCode, sRsnCode and netType at their current
	 * values, so they carry over into the next use unless set again.
	 */
	public void reset() {

		sessionId = "";
		sessionTM = 0;
		bCLwifi = 0;
		bBBon = 0;
		bAutoWifiOn = 0;
		wifiCutLvl = -1;
		netCellState = 0;

		startTime = -1;
		endTime = -1;

		usgStart = 0;
		usgEnd = 0;
		wifiSysTraffic = 0;
		cellSysTraffic = 0;

		evtCode = -1;
		bwifiState = -1;
		iwhoWifi = -1;

		ssid = "";
		bssid = "";
		apfreq = -1;
		linkspd = -1;

		wifiIP = "";
		mobileIP = "";
		cellId = "";
		enteringRssi = -90;
		exitingRssi = -90;

		avgTP = 0;
		maxTP = 0;
		estTP = 0;
		startTP = 0;

		cntCutWifi = 0;
		cutThrd = 0;
		bbstm = 0;
		bbwftp = 0;
		bbcelltp = 0;
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder("");
		sb.append(sessionId).append(",");
		sb.append(sessionTM).append(",");
		sb.append(bCLwifi).append(",");
		sb.append(bBBon).append(",");
		// The separators vary: "/" follows bAutoWifiOn, evtCode, cellSysTraffic and exitingRssi,
		// and "," follows the rest. Anything that splits this line depends on that exact mix.
		sb.append(bAutoWifiOn).append("/");
		sb.append(bProxy).append(",");
		sb.append(wifiCutLvl).append(",");
		sb.append(netCellState).append(",");
		// startTime and endTime are read as seconds and multiplied by 1000 for DateUtil's
		// milliseconds. For example, 90 becomes 90000. After reset, the -1 sentinel formats as
		// -1000.
		sb.append(startTime).append("("+ DateUtil.formatDate(startTime*1000, "kk:mm:ss")+")").append(",");
		sb.append(endTime).append("("+ DateUtil.formatDate(endTime*1000, "kk:mm:ss")+")").append(",");
		sb.append(startCode).append(",");
		sb.append("E:").append(exitCode).append(",");
		sb.append("R:").append(rsnCode).append(",");
		sb.append("S:").append(sRsnCode).append(",");	
		sb.append("SOn:").append(bScrOn).append(",");	
		sb.append(bwifiState).append(",");
		sb.append("W:").append(iwhoWifi).append(",");
		sb.append(evtCode).append("/");
		sb.append(netType).append(",");	
		// Raw doubles in the order avg^max V est>start, each printed with Double's own formatting.
		sb.append("~")
			.append(avgTP)	.append("^")
			.append(maxTP)	.append("V")
			.append(estTP)	.append(">")
			.append(startTP).append(",");
		sb.append(usgStart).append(",");
		sb.append(usgEnd).append(",");
		sb.append(wifiSysTraffic).append(",");
		sb.append(cellSysTraffic).append("/");
		sb.append(ssid).append(",");
		sb.append(bssid).append(",");
		sb.append(wifiIP).append(",");
		sb.append(apfreq).append(",");
		sb.append(linkspd).append(",");
		// Locale.US keeps '.' as the decimal point whatever the device locale. For example,
		// 1.23456 prints as 1.235. In this block startTP comes before estTP.
		sb.append(String.format(Locale.US, "%.3f",avgTP)).append(",");
		sb.append(String.format(Locale.US, "%.3f",maxTP)).append(",");
		sb.append(String.format(Locale.US, "%.3f",startTP)).append(",");
		sb.append(String.format(Locale.US, "%.3f",estTP)).append(",");
		sb.append(enteringRssi).append(",");
		sb.append(exitingRssi).append("/");
		sb.append(cellId).append(",");
		sb.append(mobileIP).append(",");
		sb.append(cntCutWifi).append(",");
		sb.append(cutThrd);
		return sb.toString();
	}
}
