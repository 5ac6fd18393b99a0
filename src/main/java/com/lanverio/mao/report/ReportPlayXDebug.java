/*
 * Extends ReportPlayX with agent, network and playback fields, each behind a plain getter and
 * setter pair. toString appends these fields after the parent's text as one comma-separated
 * record. The order of the appends is the column order of that record, so adding, removing or
 * reordering a field shifts every later column. String fields start as "", so an unset field
 * prints as an empty column rather than "null".
 */
package com.lanverio.mao.report;

public class ReportPlayXDebug extends ReportPlayX {

	/**
	 * Fixed serialization id; changing it makes earlier serialized instances of this class
	 * unreadable by Java serialization.
	 */
	private static final long serialVersionUID = -4932561130921090079L;

	private long agentLogStartTime;
	private long agentLogEndTime;
	private boolean agentAatOnOff;
	private String agentMode = "";
	private String agentAnsMode = "";
	private boolean agentAllowMobile;
	private boolean agentAllowAns;

	private int netConnectedNetworkCount;
	private int netCellState;

	private int playServiceMode;
	private String playApiVersion = "";
	private String playAppPackageName = "";
	private String playPlayerPackageName = "";
	private String playSessionId = "";
	private String playHost = "";
	private String playOrigin = "";
	private String playContentId = "";
	private String playTitle = "";
	/**
	 * A double prints with Double's own formatting, such as 2.0 or 1.5, while the long playing
	 * time prints as a whole number.
	 */
	private double playPreparingTime;
	private long playPlayingTime;
	private String playEndState = "";
	
	public ReportPlayXDebug() {
		super();
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder("");
		// The parent text comes first, then a comma, then 21 columns of this class's own, with no
		// trailing comma after playEndState.
		sb.append(super.toString()).append(",");

		sb.append(agentLogStartTime).append(",");
		sb.append(agentLogEndTime).append(",");
		// Booleans print as true or false.
		sb.append(agentAatOnOff).append(",");
		sb.append(agentMode).append(",");
		sb.append(agentAnsMode).append(",");
		sb.append(agentAllowMobile).append(",");
		sb.append(agentAllowAns).append(",");

		sb.append(netConnectedNetworkCount).append(",");
		sb.append(netCellState).append(",");

		sb.append(playServiceMode).append(",");
		// Strings are appended as is, so a comma inside a value such as playTitle adds an extra
		// column and shifts the rest.
		sb.append(playApiVersion).append(",");
		sb.append(playAppPackageName).append(",");
		sb.append(playPlayerPackageName).append(",");
		sb.append(playSessionId).append(",");
		sb.append(playHost).append(",");
		sb.append(playOrigin).append(",");
		sb.append(playContentId).append(",");
		sb.append(playTitle).append(",");
		sb.append(playPreparingTime).append(",");
		sb.append(playPlayingTime).append(",");
		sb.append(playEndState);

		return sb.toString();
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

	public void setAgentLogEndTime(long agentLogEndTime) {
		this.agentLogEndTime = agentLogEndTime;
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

	/**
	 * The setters accept null, which then prints as "null" in toString.
	 */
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

	public int getNetConnectedNetworkCount() {
		return netConnectedNetworkCount;
	}

	public void setNetConnectedNetworkCount(int netConnectedNetworkCount) {
		this.netConnectedNetworkCount = netConnectedNetworkCount;
	}

	public int getNetCellState() {
		return netCellState;
	}

	public void setNetCellState(int netCellState) {
		this.netCellState = netCellState;
	}

	public int getPlayServiceMode() {
		return playServiceMode;
	}

	public void setPlayServiceMode(int playServiceMode) {
		this.playServiceMode = playServiceMode;
	}

	public String getPlayApiVersion() {
		return playApiVersion;
	}

	public void setPlayApiVersion(String playApiVersion) {
		this.playApiVersion = playApiVersion;
	}

	public String getPlayAppPackageName() {
		return playAppPackageName;
	}

	public void setPlayAppPackageName(String playAppPackageName) {
		this.playAppPackageName = playAppPackageName;
	}

	public String getPlayPlayerPackageName() {
		return playPlayerPackageName;
	}

	public void setPlayPlayerPackageName(String playPlayerPackageName) {
		this.playPlayerPackageName = playPlayerPackageName;
	}

	public String getPlaySessionId() {
		return playSessionId;
	}

	public void setPlaySessionId(String playSessionId) {
		this.playSessionId = playSessionId;
	}

	public String getPlayHost() {
		return playHost;
	}

	public void setPlayHost(String playHost) {
		this.playHost = playHost;
	}

	public String getPlayOrigin() {
		return playOrigin;
	}

	public void setPlayOrigin(String playOrigin) {
		this.playOrigin = playOrigin;
	}

	public String getPlayContentId() {
		return playContentId;
	}

	public void setPlayContentId(String playContentId) {
		this.playContentId = playContentId;
	}

	public String getPlayTitle() {
		return playTitle;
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

}
