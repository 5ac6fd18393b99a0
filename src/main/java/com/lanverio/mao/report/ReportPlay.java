/*
 * Extends the common report with one playback session's details and appends them as 12 further
 * columns after ReportCommon's. These are service mode, API version, package names, session id,
 * host, origin, content id, title, preparing and playing times, and end state. It also defines
 * csvField, which swaps commas for semicolons. Eleven debug accessors here return 0 or null, or
 * ignore their argument. ReportPlayAudioDebug overrides each of them to store real values, so
 * callers can use them on any ReportPlay.
 */
package com.lanverio.mao.report;

public class ReportPlay extends ReportCommon {

	private static final long serialVersionUID = -934041271539078005L;

	private int playServiceMode; // service mode of the play

	private String playApiVersion = "";

	private String playAppPackageName = ""; // App package name

	private String playPlayerPackageName = ""; // The package name of the player

	private String playSessionId = ""; // id of the play session

	private String playHost = ""; // host URL

	private String playOrigin = ""; // origin

	private String playContentId = "";

	private String playTitle = "";

	private double playPreparingTime;

	private long playPlayingTime;

	private String playEndState = ""; // last state of the player

	public ReportPlay() {
	}

	@Override
	public String toString() {
		String tmp;
		// ReportCommon's columns come first, and the 12 appended here follow in field order. Host,
		// origin, content id and title pass through csvField, while the other strings are written
		// as is.
		tmp = super.toString();
		tmp += "," + playServiceMode;
		tmp += "," + playApiVersion;
		tmp += "," + playAppPackageName + "," + playPlayerPackageName;
		tmp += "," + playSessionId;
		// These strings are written unquoted, so a comma inside one is written as a semicolon to keep the columns.
		tmp += "," + csvField(playHost) + "," + csvField(playOrigin) + "," + csvField(playContentId) + "," + csvField(playTitle);
		// playPreparingTime is a double and prints with a decimal point, for example 1.5 or 3.0;
		// playPlayingTime is a long and prints as a whole number.
		tmp += "," + playPreparingTime + "," + playPlayingTime;
		tmp += "," + playEndState;
		return tmp;
	}

	static String csvField(String value) {
		// String.valueOf turns a null into the text null instead of throwing, and every comma
		// becomes a semicolon. A title such as a,b is therefore written as a;b and stays one
		// column. It is package-private, so ReportPlayAudioDebug can use it.
		return String.valueOf(value).replace(',', ';');
	}

	public int getPlayServiceMode() {
		return playServiceMode;
	}

	public void setPlayServiceMode(int playServiceMode) {
		this.playServiceMode = playServiceMode;
	}

	public String getPlayApiVersion() {
		return this.playApiVersion;
	}

	public void setPlayApiVersion(String playApiVersion) {
		this.playApiVersion = playApiVersion;
	}

	public String getPlayAppPackageName() {
		return this.playAppPackageName;
	}

	public void setPlayAppPackageName(String playAppPackageName) {
		this.playAppPackageName = playAppPackageName;
	}

	public String getPlayPlayerPackageName() {
		return this.playPlayerPackageName;
	}

	public void setPlayPlayerPackageName(String playPlayerPackageName) {
		this.playPlayerPackageName = playPlayerPackageName;
	}

	public String getPlaySessionId() {
		return this.playSessionId;
	}

	public void setPlaySessionId(String playSessionId) {
		this.playSessionId = playSessionId;
	}

	public String getPlayHost() {
		return this.playHost;
	}

	public void setPlayHost(String playHost) {
		this.playHost = playHost;
	}

	public String getPlayOrigin() {
		return this.playOrigin;
	}

	public void setPlayOrigin(String playServerUrl) {
		this.playOrigin = playServerUrl;
	}

	public String getPlayContentId() {
		return this.playContentId;
	}

	public void setPlayContentId(String playContentId) {
		this.playContentId = playContentId;
	}


	public String getPlayTitle() {
		return this.playTitle;
	}

	public void setPlayTitle(String playTitle) {
		this.playTitle = playTitle;
	}

	public double getPlayPreparingTime() {
		return playPreparingTime;
	}

	public void setPlayPreparingTime(double playPreparingTime) {
		this.playPreparingTime = playPreparingTime;
	}

	public long getPlayPlayingTime() {
		return playPlayingTime;
	}

	public void setPlayPlayingTime(long playPlayingTime) {
		this.playPlayingTime = playPlayingTime;
	}

	public String getPlayEndState() {
		return playEndState;
	}

	public void setPlayEndState(String playEndState) {
		this.playEndState = playEndState;
	}


	// only stored by debug reports
	public int getPlayBufferingEventCount() {
		// Always 0 here; ReportPlayAudioDebug returns its stored count instead.
		return 0;
	}


	// tmp - for debug purposes
	public void setPlayBufferingEventCount(int playBufferingEventCount) {
	}


	public String[] getPlayBufferingEventList() {
		// Null here, so callers must check before indexing; the debug subclass returns its 10-slot
		// array.
		return null;
	}


	// tmp - for debug purposes
	public void setConfPhoneNumber(String confPhoneNumber) {
	}


	// tmp - for debug purposes
	public void setAgentAnsOnOff(boolean agentAnsOnOff) {
	}


	/**
	 * Ignores its argument here; ReportPlayAudioDebug stores the value and writes it as its last
	 * column.
	 */
	public void setPlayUserInput(String playUserInput) {
	}


	// tmp - for debug purposes
	public void setVodBufferAtPrepared(int vodBufferAtPrepared) {
	}


	// tmp - for debug purposes
	public void setVodBufferAtEnd(int vodBufferAtEnd) {
	}


	// tmp - Connectivity aborts, network changes
	public int getNetConnectivityCount() {
		// Returns 0 here, and the setter below does nothing; the debug subclass stores and returns
		// the count.
		return 0;
	}

	public void setNetConnectivityCount(int netConnectivityCount) {
	}

	public String[] getNetConnectivityList() {
		// Null here; the debug subclass returns a 10-slot array.
		return null;
	}
}
