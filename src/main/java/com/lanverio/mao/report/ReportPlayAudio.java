/*
 * Adds audio playback statistics to the play report: content size, duration, download time text,
 * seek counts, buffering and resume counts, and accumulated and maximum buffering time. Callers
 * set every value through setters, and toString appends them as 10 columns after ReportPlay's.
 */
package com.lanverio.mao.report;

public class ReportPlayAudio extends ReportPlay {

	private static final long serialVersionUID = -8847226387395511704L;

	private long audContentSize; // byte

	private int audContentDuration;

	private String audDownloadedTime = "";

	/**
	 * The seek, buffering and resume counters are stored exactly as set; nothing in this class
	 * increments them or derives one from another.
	 */
	private int playSeekCount;

	private int playSeekForwardCount; // seek to position bigger than current position

	private int playSeekRewindCount; // seek to position smaller than current position

	private int playBufferingCount; // count of number of buffering that happened

	private int playResumeCount; // count of number of resumes

	private long playAccBufferingTime; // accumulated buffering time for this play

	private long playMaxBufferingTime; // max buffering time

	public ReportPlayAudio() {
	}

	@Override
	public String toString() {
		String tmp;
		// Appended after ReportPlay's 12 columns in field order; audDownloadedTime is written
		// without csvField.
		tmp = super.toString();
		tmp += "," + audContentSize + "," + audContentDuration + "," + audDownloadedTime;
		tmp += "," + playSeekCount + "," + playSeekForwardCount + "," + playSeekRewindCount;
		tmp += "," + playBufferingCount + "," + playResumeCount;
		tmp += "," + playAccBufferingTime + "," + playMaxBufferingTime;
		return tmp;
	}

	public long getAudContentSize() {
		return audContentSize;
	}

	public void setAudContentSize(long bytes) {
		this.audContentSize = bytes;
	}

	/**
	 * The field is an int; this getter widens it to long, while the setter takes an int.
	 */
	public long getAudContentDuration() {
		return audContentDuration;
	}

	public void setAudContentDuration(int duration) {
		this.audContentDuration = duration;
	}

	public String getAudDownloadedTime() {
		return audDownloadedTime;
	}

	public void setAudDownloadedTime(String audDownloadedTime) {
		this.audDownloadedTime = audDownloadedTime;
	}

	public int getPlaySeekCount() {
		return playSeekCount;
	}

	public void setPlaySeekCount(int playSeekCount) {
		this.playSeekCount = playSeekCount;
	}

	public int getPlaySeekForwardCount() {
		return playSeekForwardCount;
	}

	public void setPlaySeekForwardCount(int playSeekForwardCount) {
		this.playSeekForwardCount = playSeekForwardCount;
	}

	public int getPlaySeekRewindCount() {
		return playSeekRewindCount;
	}

	public void setPlaySeekRewindCount(int playSeekRewindCount) {
		this.playSeekRewindCount = playSeekRewindCount;
	}

	public int getPlayBufferingCount() {
		return playBufferingCount;
	}

	public void setPlayBufferingCount(int playBufferingCount) {
		this.playBufferingCount = playBufferingCount;
	}

	public int getPlayResumeCount() {
		return playResumeCount;
	}

	public void setPlayResumeCount(int playResumeCount) {
		this.playResumeCount = playResumeCount;
	}

	public long getPlayAccBufferingTime() {
		return playAccBufferingTime;
	}

	public void setPlayAccBufferingTime(long playAccBufferingTime) {
		this.playAccBufferingTime = playAccBufferingTime;
	}

	public long getPlayMaxBufferingTime() {
		return playMaxBufferingTime;
	}

	public void setPlayMaxBufferingTime(long playMaxBufferingTime) {
		this.playMaxBufferingTime = playMaxBufferingTime;
	}
}
