/*
 * Holds one day's counters. The full constructor derives the yyyy-MM-dd day string from date, and
 * the empty one serves cursor loading.
 */
package com.lanverio.mao.agent.aat.web.database;

import com.lanverio.mao.device.DateUtil;

public final class BbSummaryRecord
{
	public long date; //Java date
	
	public String dateString;
	
	public int bbCount;
	public long xCellBytes;
	public long sCellBytes;
	
	public BbSummaryRecord(long date, int bbCount, long xCellBytes, long sCellBytes)
	{
		this.date = date;
		this.dateString = DateUtil.formatDate(date, "yyyy-MM-dd");
		this.bbCount = bbCount;
		this.xCellBytes = xCellBytes;
		this.sCellBytes = sCellBytes;
	}
	
	public BbSummaryRecord()
    {
	    
    }
}
