/*
 * Holds one overlay show's times. The full constructor derives the yyyy-MM-dd day string from
 * showTime and zeroes both averages; the empty one serves cursor loading.
 */
package com.lanverio.mao.agent.aat.web.database;

import com.lanverio.mao.device.DateUtil;

public final class OverlaySummaryRecord
{
	public String dateString;
	
	public long showTime; //overlay show time
	public long hideTime; //overlay hide time
	
	public long bbStartCallTime;
	public long bbStartTime;
	public long bbEndTime;
	
	/**
	 * These start at 0. On an update in OverlaySummaryDatabase they are the only timing fields
	 * taken from the incoming record.
	 */
	public long avgWifiResponseTime;
	public long avgCellResponseTime;
	
	public OverlaySummaryRecord(long showTime, long hideTime, long bbStartCallTime, long bbStartTime, long bbEndTime)
	{
		this.showTime = showTime;
		this.dateString = DateUtil.formatDate(showTime, "yyyy-MM-dd");
		this.hideTime = hideTime;
		this.bbStartCallTime = bbStartCallTime;
		this.bbStartTime = bbStartTime;
		this.bbEndTime = bbEndTime;
		this.avgWifiResponseTime = 0;
		this.avgCellResponseTime = 0;
	}
	
	public OverlaySummaryRecord()
    {
	    
    }
}
