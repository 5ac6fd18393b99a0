/*
 * Holds the fields shared by the report records, with a copy constructor and a comma-joined
 * toString that subclasses extend after a "/". carrotMode is neither copied nor printed here.
 */
package com.lanverio.mao.report;

public class ANSReportBase {
	public static final String VERSION = "3.3";
	public int seqNum;
	public String ansLogVer = ANSReportBase.VERSION;
	public String ansVer = "130";
	public boolean agentAllowAns;
	public boolean initWifi;
	public long eventTime;
	public String playAppPackageName;
	public String parentAppName;
	public String carrotMode;
	
	public ANSReportBase() {
	
	}

	/**
	 * Copies every field except carrotMode; ANSReportNetwork's copy constructor sets that field
	 * itself.
	 */
	public ANSReportBase(ANSReportBase ansReportBase) {
		this.seqNum = ansReportBase.seqNum;
		this.ansLogVer = ansReportBase.ansLogVer;
		this.ansVer = ansReportBase.ansVer;
		this.agentAllowAns = ansReportBase.agentAllowAns;
		this.initWifi = ansReportBase.initWifi;
		this.eventTime = ansReportBase.eventTime;
		this.playAppPackageName = ansReportBase.playAppPackageName;
		this.parentAppName = ansReportBase.parentAppName;
	}

	@Override
	public String toString() {
		return seqNum + "," + ansLogVer + "," + ansVer + "," + agentAllowAns
				+ "," + initWifi + "," + eventTime + ","
				+ playAppPackageName + "," + parentAppName;
	}
}
