/*
 * Holds one access point's weekly figures, with public fields matching the weekap columns plus a
 * rank. The full constructor builds a record for upsertRecord, which decides weeks and the stored
 * timestamp itself; the empty constructor is filled in by the loaders.
 */
package com.lanverio.mao.agent.scan.db;

import com.lanverio.mao.device.DateUtil;

public final class WeekApRecord {
    /**
     * 1-based position by accumulated duration, set only when the cache loads; otherwise it stays
     * 0.
     */
    public int rank;
    public int weeks;
    public long timestamp;
    public String bssid;
    public String ssid;
    public long accumulatedDurationSec;
    public long weekDurationSec;
    public long weekSysBytes;
    public int weekAvgTpKbps;

    /**
     * rank and weeks stay 0 here, and WeekApDatabase assigns weeks when it writes the row.
     */
    public WeekApRecord(long timestamp, String bssid, String ssid,
                        long accumulatedDurationSec, long weekDurationSec, long weekSysBytes, int weekAvgTpKbps) {
        this.timestamp = timestamp;
        this.bssid = bssid;
        this.ssid = ssid;
        this.accumulatedDurationSec = accumulatedDurationSec;
        this.weekDurationSec = weekDurationSec;
        this.weekSysBytes = weekSysBytes;
        this.weekAvgTpKbps = weekAvgTpKbps;
    }

    public WeekApRecord() {
    }

	@Override
	public final String toString() {
		// Space-separated fields with the timestamp formatted as a date; the result ends with a
		// trailing space.
		StringBuilder s = new StringBuilder();

		s.append(this.rank);
		s.append(" ");
		s.append(this.weeks);
        s.append(" ");
		s.append(DateUtil.formatDate(this.timestamp, "yyyy-MM-dd kk:mm:ss"));
		s.append(" ");
		s.append(this.bssid);
		s.append(" ");
        s.append(this.ssid);
		s.append(" ");
		s.append(this.accumulatedDurationSec);
		s.append(" ");
		s.append(this.weekDurationSec);
		s.append(" ");
		s.append(this.weekSysBytes);
		s.append(" ");
		s.append(this.weekAvgTpKbps);
		s.append(" ");

		return s.toString();
	}
}
