/*
 * Extends the VOD report with diagnostic values stored in its own fields: phone number, on/off
 * flag, user input, buffer levels at prepare and end, connectivity and buffering-event slots, and
 * traffic-change strings. Its setters and the list and count getters carry @Override, so calls
 * through a superclass-typed reference land here; only three values join the comma line.
 */
package com.lanverio.mao.report;

// Playing Statistics (VOD) 
public class ReportPlayVodDebug extends ReportPlayVod {
	private static final long serialVersionUID = -2349473727391170600L;
	
	private String confPhoneNumber = "";
	private boolean agentAnsOnOff = false;
	private String playUserInput = ""; // it can be a URL
	/**
	 * Buffer levels at prepare and at end are held only for getters; toString leaves them out.
	 */
	private int vodBufferAtPrepared = 0;
	private int vodBufferAtEnd = 0;
	
	private int netConnectivityCount = 0; // Network Connectivity Count
	/**
	 * Fixed ten-slot array, initially all null; final fixes the reference, not the contents, and
	 * an index past 9 throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] netConnectivityList = new String[10];
	
	/**
	 * Kept apart from the event list below; the count may exceed the list's ten slots without any
	 * check here.
	 */
	private int playBufferingEventCount = 0;
	private final String[] playBufferingEventList = new String[10]; 
	
	private String trafficSystemMoRxBytesChange = "";
	private String trafficSystemWFRxBytesChange = "";


	@Override
	public String toString() {
		
			// Adds three columns after ReportPlayVod's: confPhoneNumber, agentAnsOnOff as "true"
			// or "false", and playUserInput. Strings are joined without quoting, so a comma inside
			// a URL is written as a semicolon to keep the columns. The remaining fields are not written.
			String str = super.toString()
					+ "," + confPhoneNumber
					+ "," + agentAnsOnOff
					+ "," + csvField(playUserInput);

		return str;
	}


	public String getConfPhoneNumber() {
		return confPhoneNumber;
	}

	@Override
	public void setConfPhoneNumber(String confPhoneNumber) {
		this.confPhoneNumber = confPhoneNumber;
	}


	public boolean isAgentAnsOnOff() {
		return agentAnsOnOff;
	}

	@Override
	public void setAgentAnsOnOff(boolean agentAnsOnOff) {
		this.agentAnsOnOff = agentAnsOnOff;
	}

	public String getPlayUserInput() {
		return playUserInput;
	}

	@Override
	public void setPlayUserInput(String playUserInput) {
		this.playUserInput = playUserInput;
	}

	public int getVodBufferAtPrepared() {
		return vodBufferAtPrepared;
	}

	@Override
	public void setVodBufferAtPrepared(int vodBufferAtPrepared) {
		this.vodBufferAtPrepared = vodBufferAtPrepared;
	}

	public int getVodBufferAtEnd() {
		return vodBufferAtEnd;
	}

	@Override
	public void setVodBufferAtEnd(int vodBufferAtEnd) {
		this.vodBufferAtEnd = vodBufferAtEnd;
	}
	
	@Override
	public int getNetConnectivityCount() {
		return netConnectivityCount;
	}
	
	@Override
	public void setNetConnectivityCount(int netConnectivityCount) {
		this.netConnectivityCount = netConnectivityCount;
	}
	
	/**
	 * Hands out the array itself, so the caller fills the connectivity entries in place.
	 */
	@Override
	public String[] getNetConnectivityList() {
		return netConnectivityList;
	}
	
	
	@Override
	public int getPlayBufferingEventCount() {
		return playBufferingEventCount;
	}
	
	@Override
	public void setPlayBufferingEventCount(int playBufferingEventCount) {
		this.playBufferingEventCount = playBufferingEventCount;
	}
	
	/**
	 * As with the connectivity list, events are written straight into the returned array.
	 */
	@Override
	public String[] getPlayBufferingEventList() {
		return playBufferingEventList;
	}

	@Override
	public String getTrafficSystemMoRxBytesChange() {
		return trafficSystemMoRxBytesChange;
	}

	@Override
	public void setTrafficSystemMoRxBytesChange(String trafficSystemMoRxBytesChange) {
		this.trafficSystemMoRxBytesChange = trafficSystemMoRxBytesChange;
	}

	/**
	 * The traffic-change strings stay out of the comma line and are reached only through these
	 * accessors.
	 */
	@Override
	public String getTrafficSystemWFRxBytesChange() {
		return trafficSystemWFRxBytesChange;
	}

	@Override
	public void setTrafficSystemWFRxBytesChange(String trafficSystemWFRxBytesChange) {
		this.trafficSystemWFRxBytesChange = trafficSystemWFRxBytesChange;
	}
	

}
