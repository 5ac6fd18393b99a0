package com.lanverio.mao.report;

/**
 * Adds content and timing fields to ReportPlay; toString appends them, comma-separated, after the
 * base fields.
 */
public class PlayTimeReport extends ReportPlay {

	private String contentId = null;
	
	/**
	 * Times and counts start at zero until a setter is called; seekCount has no setter here.
	 */
	private long startTime;
	private long endTime;
	private long bufferTime;
	private long seekTime;
	private long errorTime;
	private int errorCount;
	private int seekCount = 0;

	@Override
	public String toString() {
		// This field order is the column order of the output line; a null contentId prints as
		// "null".
		return super.toString() + "," + contentId + "," + startTime + "," + endTime + "," + bufferTime + "," + seekTime + "," + errorTime + "," + errorCount + "," + seekCount;
	}

	/**
	 * Sets the content id.
	 * 
	 *  @param contentId	the content id
	 */
	public final void setContentId(String contentId) { this.contentId = contentId; }
	/** @return the content id */
	public final String getContentId() { return contentId; }

	/**
	 * Sets the start time.
	 * 
	 * @param time	the start time
	 */
	public final void setStartTime(long time) { this.startTime = time; }
	/** @return the start time */
	public final long getStartTime() { return startTime; }

	/**
	 * Sets the end time.
	 * 
	 * @param time	the end time
	 */
	public final void setEndTime(long time) { this.endTime = time; }
	/** @return the end time */
	public final long getEndTime() { return endTime; }

	/**
	 * Sets the buffered time.
	 * 
	 * @param time	the buffered time
	 */
	public final void setBufferTime(long time) { this.bufferTime = time; }
	/** @return the buffered time */
	public final long getBufferTime() { return bufferTime; }

	/**
	 * Sets the seek time.
	 * 
	 * @param time	the seek time
	 */
	public final void setSeekTime(long time) { this.seekTime = time; }

	/**
	 * Sets error occurred time.
	 * 
	 * @param time	the error occurred time
	 */
	public final void setErrorTime(long time) { this.errorTime = time; }

	/**
	 * Sets error count.
	 * 
	 * @param count	the error count
	 */
	public final void setErrorCount(int count) { this.errorCount = count; }



}
