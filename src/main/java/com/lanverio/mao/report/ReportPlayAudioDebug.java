/*
 * Extends the audio report with debug-only values and turns the stub accessors inherited from
 * ReportPlay and ReportCommon into ones that store and return real data. Its toString adds three
 * columns after the audio columns: phone number, ANS flag and user input. The connectivity list,
 * buffering event data, vod buffer amounts and traffic-change strings are reachable only through
 * getters.
 */
package com.lanverio.mao.report;

public class  ReportPlayAudioDebug extends  ReportPlayAudio {

	private static final long serialVersionUID = 8692657443728483087L;

	private String confPhoneNumber = ""; // phone number, only for debug purposes

	private boolean agentAnsOnOff; // ANS on - true

	private String playUserInput = ""; // sources entered by user. only for debug purposes

	private int vodBufferAtPrepared; // buffered amount at prepared state

	private int vodBufferAtEnd; // buffered amount at end state

	private int netConnectivityCount;

	/**
	 * Ten slots, each starting as null. There is no setter, so entries are written through
	 * getNetConnectivityList, and the count is set separately.
	 */
	private final String[] netConnectivityList = new String[10];

	private int playBufferingEventCount;  // count of buffering events, only for debug purposes

	/**
	 * Same layout as netConnectivityList: ten null slots, filled in place through the getter.
	 */
	private final String[] playBufferingEventList = new String[10];

	private String trafficSystemMoRxBytesChange = "";

	private String trafficSystemWFRxBytesChange = "";

	public ReportPlayAudioDebug() {
	}

	@Override
	public String toString() {
		String tmp;
		tmp = super.toString();
		// Only playUserInput goes through csvField, so its commas become semicolons; the phone
		// number is written as is.
		tmp += "," + confPhoneNumber + "," + agentAnsOnOff + "," + csvField(playUserInput);
		return tmp;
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


	// tmp - Connectivity aborts, network changes
	@Override
	public int getNetConnectivityCount() {
		return netConnectivityCount;
	}


	@Override
	public void setNetConnectivityCount(int netConnectivityCount) {
		this.netConnectivityCount = netConnectivityCount;
	}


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


	@Override
	public String[] getPlayBufferingEventList() {
		return playBufferingEventList;
	}


	// Traffic changes for WIFI and MOBILE, only used for debug purposes
	@Override
	public String getTrafficSystemMoRxBytesChange() {
		// Returns what the override below stored, whereas the ReportCommon version returns null.
		return trafficSystemMoRxBytesChange;
	}


	@Override
	public void setTrafficSystemMoRxBytesChange(String trafficSystemMoRxBytesChange) {
		this.trafficSystemMoRxBytesChange = trafficSystemMoRxBytesChange;
	}


	@Override
	public String getTrafficSystemWFRxBytesChange() {
		return trafficSystemWFRxBytesChange;
	}


	@Override
	public void setTrafficSystemWFRxBytesChange(String trafficSystemWFRxBytesChange) {
		this.trafficSystemWFRxBytesChange = trafficSystemWFRxBytesChange;
	}
}
