/*
 * Holds the measurements shared by every report type as plain fields with getters and setters.
 * These cover agent log timestamps and modes, system and agent traffic counters, network fields, a
 * bbList of 40 slots, battery text and the limitCell values. toString turns them into one
 * comma-separated line. It first takes the superclass's line and appends this class's columns in a
 * fixed order, and each subclass appends its own columns after these, so a column's position
 * depends on the whole class chain. The two traffic-change accessors here store nothing, and
 * ReportPlayAudioDebug overrides them.
 */
package com.lanverio.mao.report;

public class ReportCommon extends ReportBase {

	/**
	 * 公共部分项目
	 */

	private static final long serialVersionUID = 602263772540908049L;

	private int agentLogType; // type of the log

	private int agentLogCount; // number of the log

	private long agentLogStartTime; // start timestamp of the log

	private long agentLogEndTime; // end timestamp of the log

	private boolean agentAatOnOff; // Adaptive Access Traffic Optimization ON/OFF (ON - true)

	private String agentMode = ""; // The operation mode of multi-access agent

	private String agentAnsMode = ""; // ANS operation mode

	private boolean agentAllowMobile; // true - MOBILE Allowed

	private boolean agentAllowAns; // true - ANS Allowed

	private long trafficSystemMoTxBytes;

	private long trafficSystemMoRxBytes;

	private long trafficSystemWFTxBytes;

	private long trafficSystemWFRxBytes;

	private long trafficAgentMoAveLatency;

	/**
	 * Kept as a double, so toString prints it with a decimal point: a value of 2 is written as
	 * 2.0, and 1.25 as 1.25.
	 */
	private double trafficAgentMoAveBW;

	private long trafficAgentMoBytes;

	private long trafficAgentWFAveLatency;

	private double trafficAgentWFAveBW;

	private long trafficAgentWFBytes;

	private String trafficAgentBWchange = "";

	private int netPhoneType; // phone type as a number

	private int netCID;

	private int netLAC;

	private String netActiveNetwork = ""; // Active Network - WIFI, MOBILE

	private int netConnectedNetworkCount; // Network count connected

	private int netCellState; // Cellular Interface State

	/**
	 * No code here ties this to bbList except clearBbList, which resets it to 0; toString writes
	 * it as its own column ahead of the list.
	 */
	private int bbCount;

	private int bbMode;

	/**
	 * Fixed at 40 slots and final, so the array itself is never replaced; callers fill entries
	 * through getBbList. Each slot starts as null.
	 */
	private final String[] bbList = new String[40];


	private String batteryInfo = "";

	/**
	 * The four limitCell fields have getters and setters, but toString does not write them.
	 */
	private boolean limitCell;

	private long limitCellSetBytes;

	private long limitCellUsedBytes;

	private boolean limitCellApplied;

	/**
	 * String fields start as empty strings, numbers as zero and booleans as false, so a fresh
	 * instance prints empty, 0 or false columns; only the bbList slots print as null.
	 */
	public ReportCommon() {
	}

	@Override
	public String toString() {
		String tmp;
		// Starts from the superclass's line and appends 69 columns: 28 scalar values, the 40
		// bbList slots, then batteryInfo. Reordering or inserting a field here shifts every later
		// column, including all columns that subclasses add.
		tmp = super.toString();
		tmp += "," + agentLogType + "," + agentLogCount;
		tmp += "," + agentLogStartTime + "," + agentLogEndTime;
		tmp += "," + agentAatOnOff + "," + agentMode + "," + agentAnsMode + "," + agentAllowMobile + "," + agentAllowAns;
		tmp += "," + trafficSystemMoTxBytes + "," + trafficSystemMoRxBytes + "," + trafficSystemWFTxBytes + "," + trafficSystemWFRxBytes;
		tmp += "," + trafficAgentMoAveLatency + "," + trafficAgentMoAveBW + "," + trafficAgentMoBytes;
		tmp += "," + trafficAgentWFAveLatency + "," + trafficAgentWFAveBW + "," + trafficAgentWFBytes + "," + trafficAgentBWchange;
		tmp += "," + netPhoneType + "," + netCID + "," + netLAC + "," + netActiveNetwork + "," + netConnectedNetworkCount + "," + netCellState;
		tmp += "," + bbCount;
		tmp += "," + bbMode;
		int i = 0;
		// Walks the full array length rather than bbCount, so the column count stays fixed. With
		// bbCount 2 and two entries set, 38 more columns still follow, each written as null if
		// never assigned, or empty after clearBbList.
		while (i < bbList.length) {
			tmp += "," + bbList[i];
			i++;
		}
		// batteryInfo is the last column of this class; a null passed to setBatteryInfo prints as
		// the text null.
		tmp += "," + batteryInfo;
		return tmp;
	}

	public int getAgentLogType() {
		return agentLogType;
	}

	public void setAgentLogType(int logActType) {
		this.agentLogType = logActType;
	}

	public int getAgentLogCount() {
		return agentLogCount;
	}

	public void setAgentLogCount(int msCount) {
		this.agentLogCount = msCount;
	}

	public long getAgentLogStartTime() {
		return agentLogStartTime;
	}

	public void setAgentLogStartTime(long agentLogStartTime) {
		this.agentLogStartTime = agentLogStartTime;
	}

	public long getAgentLogEndTime() {
		return agentLogEndTime;
	}

	public void setAgentLogEndTime(long logEndTime) {
		this.agentLogEndTime = logEndTime;
	}

	public boolean isAgentAatOnOff() {
		return agentAatOnOff;
	}

	public void setAgentAatOnOff(boolean agentAatOnOff) {
		this.agentAatOnOff = agentAatOnOff;
	}

	public String getAgentMode() {
		return agentMode;
	}

	public void setAgentMode(String agentMode) {
		this.agentMode = agentMode;
	}

	public String getAgentAnsMode() {
		return agentAnsMode;
	}

	public void setAgentAnsMode(String agentAnsMode) {
		this.agentAnsMode = agentAnsMode;
	}

	public boolean isAgentAllowMobile() {
		return agentAllowMobile;
	}

	public void setAgentAllowMobile(boolean agentAllowMobile) {
		this.agentAllowMobile = agentAllowMobile;
	}

	public boolean isAgentAllowAns() {
		return agentAllowAns;
	}

	public void setAgentAllowAns(boolean agentAllowAns) {
		this.agentAllowAns = agentAllowAns;
	}

	public boolean isLimitCell() {
		return limitCell;
	}

	// limit cell data usage
	public void setLimitCell(boolean limitCell) {
		this.limitCell = limitCell;
	}

	public long getLimitCellSetBytes() {
		return limitCellSetBytes;
	}

	public void setLimitCellSetBytes(long lCellSetBytes) {
		this.limitCellSetBytes = lCellSetBytes;
	}

	public long getLimitCellUsedBytes() {
		return limitCellUsedBytes;
	}

	public void setLimitCellUsedBytes(long lCellUsedBytes) {
		this.limitCellUsedBytes = lCellUsedBytes;
	}

	public boolean isLimitCellApplied() {
		return limitCellApplied;
	}

	public void setLimitCellApplied(boolean limitCellApplied) {
		this.limitCellApplied = limitCellApplied;
	}

	public long getTrafficSystemMoTxBytes() {
		return trafficSystemMoTxBytes;
	}

	public void setTrafficSystemMoTxBytes(long trafficSystemMoTxBytes) {
		this.trafficSystemMoTxBytes = trafficSystemMoTxBytes;
	}

	public long getTrafficSystemMoRxBytes() {
		return trafficSystemMoRxBytes;
	}

	public void setTrafficSystemMoRxBytes(long trafficSystemMoRxBytes) {
		this.trafficSystemMoRxBytes = trafficSystemMoRxBytes;
	}

	public long getTrafficSystemWFTxBytes() {
		return trafficSystemWFTxBytes;
	}

	public void setTrafficSystemWFTxBytes(long trafficSystemWFTxBytes) {
		this.trafficSystemWFTxBytes = trafficSystemWFTxBytes;
	}

	public long getTrafficSystemWFRxBytes() {
		return trafficSystemWFRxBytes;
	}

	public void setTrafficSystemWFRxBytes(long trafficSystemWFRxBytes) {
		this.trafficSystemWFRxBytes = trafficSystemWFRxBytes;
	}


	// only stored by debug reports
	public String getTrafficSystemMoRxBytesChange() {
		// Returns null at this level, and the matching setter discards its argument; only
		// ReportPlayAudioDebug overrides both to keep the value.
		return null;
	}


	// tmp - for debug purposes
	public void setTrafficSystemMoRxBytesChange(String trafficSystemMoRxBytesChange) {
	}


	// only stored by debug reports
	public String getTrafficSystemWFRxBytesChange() {
		// Same as the mobile variant above: null here, and stored only by the ReportPlayAudioDebug
		// override.
		return null;
	}


	// tmp - for debug purposes
	public void setTrafficSystemWFRxBytesChange(String trafficSystemWFRxBytesChange) {
	}

	public long getTrafficAgentMoAveLatency() {
		return trafficAgentMoAveLatency;
	}

	public void setTrafficAgentMoAveLatency(long trafficAgentMoAveLatency) {
		this.trafficAgentMoAveLatency = trafficAgentMoAveLatency;
	}

	public double getTrafficAgentMoAveBW() {
		return trafficAgentMoAveBW;
	}

	public void setTrafficAgentMoAveBW(double trafficAgentMoAveBW) {
		this.trafficAgentMoAveBW = trafficAgentMoAveBW;
	}

	public long getTrafficAgentMoBytes() {
		return trafficAgentMoBytes;
	}

	public void setTrafficAgentMoBytes(long trafficAgentMoBytes) {
		this.trafficAgentMoBytes = trafficAgentMoBytes;
	}

	public long getTrafficAgentWFAveLatency() {
		return trafficAgentWFAveLatency;
	}

	public void setTrafficAgentWFAveLatency(long trafficAgentWFAveLatency) {
		this.trafficAgentWFAveLatency = trafficAgentWFAveLatency;
	}

	public double getTrafficAgentWFAveBW() {
		return trafficAgentWFAveBW;
	}

	public void setTrafficAgentWFAveBW(double trafficAgentWFAveBW) {
		this.trafficAgentWFAveBW = trafficAgentWFAveBW;
	}

	public long getTrafficAgentWFBytes() {
		return trafficAgentWFBytes;
	}

	public void setTrafficAgentWFBytes(long trafficAgentWFBytes) {
		this.trafficAgentWFBytes = trafficAgentWFBytes;
	}

	public String getTrafficAgentBWchange() {
		return trafficAgentBWchange;
	}

	public void setTrafficAgentBWchange(String trafficAgentBWchange) {
		this.trafficAgentBWchange = trafficAgentBWchange;
	}

	public int getNetPhoneType() {
		return netPhoneType;
	}

	public void setNetPhoneType(int networkType) {
		this.netPhoneType = networkType;
	}

	public int getNetCID() {
		return netCID;
	}

	public void setNetCID(int netCID) {
		this.netCID = netCID;
	}

	public int getNetLAC() {
		return netLAC;
	}

	public void setNetLAC(int netLAC) {
		this.netLAC = netLAC;
	}

	public String getNetActiveNetwork() {
		return netActiveNetwork;
	}

	public void setNetActiveNetwork(String netActiveNetwork) {
		this.netActiveNetwork = netActiveNetwork;
	}

	public int getNetConnectedNetworkCount() {
		return netConnectedNetworkCount;
	}

	public void setNetConnectedNetworkCount(int netAllNetworksCount) {
		this.netConnectedNetworkCount = netAllNetworksCount;
	}

	public int getNetCellState() {
		return netCellState;
	}

	public void setNetCellState(int netCellState) {
		this.netCellState = netCellState;
	}

	public int getBbCount() {
		return bbCount;
	}

	public void setBbCount(int bbCount) {
		this.bbCount = bbCount;
	}

	public int getBbMode() {
		return bbMode;
	}

	public void setBbMode(int bbMode) {
		this.bbMode = bbMode;
	}

	public String[] getBbList() {
		// Returns the field itself, not a copy, so writes into the returned array change what
		// toString prints.
		return bbList;
	}

	public void clearBbList() {
		// Resets the count and fills all 40 slots with empty strings, so afterwards toString
		// writes 40 empty columns instead of the text null.
		bbCount = 0;
		for (int i=0; i< bbList.length; i++) {
			bbList[i] = "";
		}
	}

	public String getBatteryInfo() {
		return batteryInfo;
	}

	public void setBatteryInfo(String info) {
		this.batteryInfo = info;
	}
}
