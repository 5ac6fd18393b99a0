/*
 * Holds one live-stream playback report as plain fields that callers fill through setters, and
 * renders it by appending to the comma-joined line built by ReportPlay.toString. Setters store
 * values as given, with no range checks, increments or accumulation, so each count or total is
 * whatever the caller last wrote. Only some fields reach the line: ABR mode, auxiliary data and
 * measure value, the bitrate list, requested bitrate, initial throughput, content title and buffer
 * state are held but readable only through getters.
 */
package com.lanverio.mao.report;

// Playing (Streaming) Statistics (LIVE)
public class ReportPlayLive extends ReportPlay {
	private static final long serialVersionUID = -8166479016584768267L;
	
	private int liveReceivedTSCount = 0; // The number of received TS
	/**
	 * Total of skipped segments; the user-skipped and timeout counts below are separate fields,
	 * and nothing here keeps them summing to this total.
	 */
	private int liveSkippedTSCount = 0;
	private int liveUserSkippedTSCount = 0; // The number of TS skipped by the user
	private int liveTimeoutTSCount = 0; // The number of TS skipped by timeout

	private long liveTargetDuration = 0;
	private double liveCurrentTSBitrate = 0; // The bitrate of the current TS
	private double liveCurrentThroughput = 0; // The throughput of the current TS
	private double liveThroughput = 0; // The total throughput of downloaded TS
	private double liveInitThroughput = 0; // initial throughput
	
	/**
	 * The ABR fields, like the other strings here, default to empty rather than null, so a getter
	 * returns null only after a caller sets null.
	 */
	private String abrMode = ""; 
	private String abrAuxData = "";
	private int abrMeasureT = 0;
	
	private String playBitrateList = "";
	private double requestBR = 0; 			// 요청하고 있는 비트레이트 (request bitrate)
	
	private long playAccBufferingTime = 0;
	private String liveContentTitle = "";
	/**
	 * The setter accepts any int, so values other than 0 and 1 are stored unchanged.
	 */
	private int playBufferState = 0; 		// 0: no buffering, 1: buffering
	private int playSeekCount = 0;
	private int playBufferingCount = 0;		// buffer event case of no buffering->buffering
	private int playSeekForwardCount = 0;
	private int playSeekRewindCount = 0;
	private int playResumeCount = 0;		// buffer then play also in case of buffering->playing
	private long playMaxBufferingTime = 0;


	/**
	 * Adds fifteen columns in an order that differs from the field order: the four segment counts,
	 * target duration, the three bitrate and throughput values, then seek total, forward and
	 * rewind, then buffering count, resume count, accumulated and maximum buffering time. Parsers
	 * read by position, so inserting a column shifts every later one.
	 */
	@Override
	public String toString() {
		
			// The three doubles go through Double.toString during concatenation, so 1500 prints as
			// 1500.0 and 12000000 as 1.2E7; a reader of the line must accept both forms.
			String str = super.toString()
					+ "," + liveReceivedTSCount
					+ "," + liveSkippedTSCount
					+ "," + liveUserSkippedTSCount
					+ "," + liveTimeoutTSCount
					+ "," + liveTargetDuration
					+ "," + liveCurrentTSBitrate
					+ "," + liveCurrentThroughput
					+ "," + liveThroughput
					+ "," + playSeekCount
					+ "," + playSeekForwardCount
					+ "," + playSeekRewindCount
					+ "," + playBufferingCount
					+ "," + playResumeCount
					+ "," + playAccBufferingTime
					+ "," + playMaxBufferingTime;				

		return str;
	}


	public int getLiveReceivedTSCount() {
		return liveReceivedTSCount;
	}

	public void setLiveReceivedTSCount(int liveReceivedTSCount) {
		this.liveReceivedTSCount = liveReceivedTSCount;
	}

	public int getLiveSkippedTSCount() {
		return liveSkippedTSCount;
	}

	public void setLiveSkippedTSCount(int liveSkippedTSCount) {
		this.liveSkippedTSCount = liveSkippedTSCount;
	}

	public int getLiveUserSkippedTSCount() {
		return liveUserSkippedTSCount;
	}

	public void setLiveUserSkippedTSCount(int liveUserSkippedTSCount) {
		this.liveUserSkippedTSCount = liveUserSkippedTSCount;
	}

	public int getLiveTimeoutTSCount() {
		return liveTimeoutTSCount;
	}

	public void setLiveTimeoutTSCount(int liveTimeoutTSCount) {
		this.liveTimeoutTSCount = liveTimeoutTSCount;
	}

	public long getLiveTargetDuration() {
		return liveTargetDuration;
	}

	public void setLiveTargetDuration(long liveTargetDuration) {
		this.liveTargetDuration = liveTargetDuration;
	}

	public double getLiveCurrentTSBitrate() {
		return liveCurrentTSBitrate;
	}

	public void setLiveCurrentTSBitrate(double liveCurrentTSBitrate) {
		this.liveCurrentTSBitrate = liveCurrentTSBitrate;
	}

	public double getLiveCurrentThroughput() {
		return liveCurrentThroughput;
	}

	public void setLiveCurrentThroughput(double liveCurrentThroughput) {
		this.liveCurrentThroughput = liveCurrentThroughput;
	}

	public double getLiveThroughput() {
		return liveThroughput;
	}

	public void setLiveThroughput(double liveThroughput) {
		this.liveThroughput = liveThroughput;
	}
	
	public double getLiveInitThroughput() {
		return liveInitThroughput;
	}

	public void setLiveInitThroughput(double liveInitThroughput) {
		this.liveInitThroughput = liveInitThroughput;
	}
	
	public String getAbrMode() {
		return abrMode;
	}
	
	public void setAbrMode(String abrMode) {
		this.abrMode = abrMode;
	}
	
	
	public String getAbrAuxData() {
		return abrAuxData;
	}
	
	public void setAbrAuxData(String abrAuxData) {
		this.abrAuxData = abrAuxData;
	}
	
	public int getAbrMeasureT() {
		return abrMeasureT;
	}
	
	public void setAbrMeasureT(int abrMeasureT) {
		this.abrMeasureT = abrMeasureT;
	}
	
	public String getPlayBitrateList() {
		return playBitrateList;
	}
	
	public void setPlayBitrateList(String playBitrateList) {
		this.playBitrateList = playBitrateList;
	}
	
	/**
	 * The accessor names differ from the field requestBR: callers use getReqBitrate and
	 * setReqBitrate.
	 */
	public double getReqBitrate() {
		return requestBR;
	}
	
	public void setReqBitrate(double requestBR) {
		this.requestBR = requestBR;
	}
	
	/**
	 * Accumulated buffering time is a caller-supplied total, written as the fourteenth added
	 * column.
	 */
	public long getPlayAccBufferingTime() {
		return playAccBufferingTime;
	}
	
	public void setPlayAccBufferingTime(long playAccBufferingTime) {
		this.playAccBufferingTime = playAccBufferingTime;
	}

	 public String getLiveContentTitle() {
		 return liveContentTitle;
	 }
	
	 public void setLiveContentTitle(String liveContentTitle) {
		 this.liveContentTitle = liveContentTitle;
	 }
	 
	 /**
	  * The accessor names repeat Play, as in getPlayPlayBufferState, while the field is
	  * playBufferState.
	  */
	 public int getPlayPlayBufferState() {
		 return playBufferState;
	 }
	
	 public void setPlayPlayBufferState(int playBufferState) {
		 this.playBufferState = playBufferState;
	 }
	
	 public int getPlaySeekCount() {
		 return playSeekCount;
	 }
	
	 public void setPlaySeekCount(int playSeekCount) {
		 this.playSeekCount = playSeekCount;
	 }
	
	 public int getPlayBufferingCount() {
		 return playBufferingCount;
	 }
	
	 public void setPlayBufferingCount(int playBufferingCount) {
		 this.playBufferingCount = playBufferingCount;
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
	
	 public int getPlayResumeCount() {
		 return playResumeCount;
	 }
	
	 public void setPlayResumeCount(int playResumeCount) {
		 this.playResumeCount = playResumeCount;
	 }
	
	 /**
	  * Returned as last set; no comparison with earlier buffering times happens here, so keeping
	  * the maximum is the caller's job.
	  */
	 public long getPlayMaxBufferingTime() {
		 return playMaxBufferingTime;
	 }
	 
	 public void setPlayMaxBufferingTime(long playMaxBufferingTime) {
		 this.playMaxBufferingTime = playMaxBufferingTime;
	 }
}
