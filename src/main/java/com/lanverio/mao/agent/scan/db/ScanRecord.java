/*
 * Holds one scanned Wi-Fi network as public mutable fields with no validation. The full
 * constructor sets state to 1 and totalTime and retryCount to 0, leaving endTime at its default 0.
 * The empty constructor leaves every field at its Java default. toString prints the start, end and
 * registered times both raw and formatted through DateUtil, followed by the remaining fields
 * separated by spaces.
 */
package com.lanverio.mao.agent.scan.db;

import com.lanverio.mao.device.DateUtil;

public final class ScanRecord {
	public long startTime;
	public long endTime;
	public String bssid;
	public String ssid;
	public long scanMin;
	public long scanMax;
	public long registeredTime;
	public int state;
	public int signalLevel;
	public int channel;
	public int securityType;
	public long totalTime;
	public long updateTime;
	public int retryCount;
	public String name;
	
	public ScanRecord(){
	}
	
	public ScanRecord(long startTime, String bssid, String ssid, 
			long scanMin, long scanMax, long registeredTime, int signalLevel, int channel, int securityType, long updateTime, 
			String name) {
		this.startTime = startTime;
		this.bssid = bssid;
		this.ssid = ssid;
		this.scanMin = scanMin;
		this.scanMax = scanMax;
		this.registeredTime = registeredTime;
		this.state = 1;
		this.signalLevel = signalLevel;
		this.channel = channel;
		this.securityType = securityType;
		this.name = name;
		this.totalTime = 0;
		this.retryCount = 0;
		this.updateTime = updateTime;
		
	}
	
	@Override
	public final String toString(){
		return startTime+"("+DateUtil.formatDate(startTime, "yyyy-MM-dd kk:mm:ss")+") "+
				endTime+"("+DateUtil.formatDate(endTime, "yyyy-MM-dd kk:mm:ss")+") "+
				ssid+" "+bssid+" "+scanMin+" "+scanMax+" "+registeredTime+"("+DateUtil.formatDate(registeredTime, "yyyy-MM-dd kk:mm:ss")+") "+
				state+" "+signalLevel+" "+channel+" "+securityType+" "+
				totalTime+" "+updateTime+" "+retryCount+" "+
				name;
	}
}
