/*
 * Holds one video-on-demand playback report: content size and duration, a downloaded-time string,
 * seek counts and buffering statistics, each written by callers through unchecked setters.
 * toString appends all ten fields declared here, in declaration order, to the comma-joined line
 * built by ReportPlay.toString.
 */
package com.lanverio.mao.report;

// Playing (Streaming) Statistics (VOD) 
public class ReportPlayVod extends ReportPlay {
	private static final long serialVersionUID = 4747522071956624162L;
	
	private long vodContentSize = 0; 
	/**
	 * Kept as an int although the getter returns long: the value is widened on read, and the int
	 * setter bounds it to Integer.MAX_VALUE.
	 */
	private int vodContentDuration = 0; // the total duration of the content
	/**
	 * Written raw into the line, so the empty default leaves an empty column, for example ,0,,0
	 * between duration and seek count.
	 */
	private String vodDownloadedTime = ""; // string representation of the downloaded time
	
	private int playSeekCount = 0;
	private int playSeekForwardCount = 0;
	private int playSeekRewindCount = 0;
	
	/**
	 * The buffering and resume counts are independent; nothing requires them to match.
	 */
	private int playBufferingCount = 0;	// count of buffer events
	private int playResumeCount = 0;	// count of play after buffering state
	private long playAccBufferingTime = 0;
	private long playMaxBufferingTime = 0;


	/**
	 * Columns are positional for whoever parses the line; adding one anywhere but the end shifts
	 * all later columns.
	 */
	@Override
	public String toString() {
		
			String str = super.toString()
					+ "," + vodContentSize
					+ "," + vodContentDuration
					+ "," + vodDownloadedTime
					+ "," + playSeekCount
					+ "," + playSeekForwardCount	
					+ "," + playSeekRewindCount	
					+ "," + playBufferingCount
					+ "," + playResumeCount
					+ "," + playAccBufferingTime
					+ "," + playMaxBufferingTime;				

		return str;
	}

	public long getVodContentSize() {
		return vodContentSize;
	}

	public void setVodContentSize(long vodContentSize) {
		this.vodContentSize = vodContentSize;
	}

	public long getVodContentDuration() {
		return vodContentDuration;
	}

	public void setVodContentDuration(int vodContentDuration) {
		this.vodContentDuration = vodContentDuration;
	}

	public String getVodDownloadedTime() {
		return vodDownloadedTime;
	}

	public void setVodDownloadedTime(String vodDownloadedTime) {
		this.vodDownloadedTime = vodDownloadedTime;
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

	/**
	 * Maximum and accumulated buffering time are taken as given; no comparison or summing happens
	 * in this class.
	 */
	public long getPlayMaxBufferingTime() {
		return playMaxBufferingTime;
	}
	
	public void setPlayMaxBufferingTime(long playMaxBufferingTime) {
		this.playMaxBufferingTime = playMaxBufferingTime;
	}
	

}
