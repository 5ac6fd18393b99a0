/*
 * Carries one access point's daily figures between DailyApDatabase and its callers, with public
 * fields matching the dailyap columns. The full constructor builds a fresh one-use sample, and the
 * empty one is filled field by field when rows are read back.
 */
package com.lanverio.mao.agent.scan.db;

import com.lanverio.mao.device.DateUtil;

public final class DailyApRecord {
    public long date;
    public String sdate;
    public String ssid;
    public String bssid;
    public long connectedFor;
    public long goodFor;
    public int disconnectedNum;
    public int avgKbps;
    public String level;
    public int bbInitiatedNum;
    public int usedCounts;
    public boolean isZombie;
    public int zombieAP;

    public DailyApRecord(String ssid, String bssid, long date, long connectedFor, long goodFor, int disconnectedNum, int avgKbps, String level, int bbInitiatedNum, boolean isZombie) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.date = date;
        // sdate is always derived from date here, as a yyyy-MM-dd string.
        this.sdate = DateUtil.formatDate(date, "yyyy-MM-dd");
        this.connectedFor = connectedFor;
        this.goodFor = goodFor;
        this.disconnectedNum = disconnectedNum;
        this.avgKbps = avgKbps;
        this.level = level;
        this.bbInitiatedNum = bbInitiatedNum;
        // Each new sample counts as one use, and upsertRecord sums usedCounts across samples.
        this.usedCounts = 1;
        this.isZombie = isZombie;
        // zombieAP is the 1 or 0 form of isZombie that the table stores.
        if(this.isZombie) { this.zombieAP = 1; } else { this.zombieAP = 0; }
    }

    public DailyApRecord() {
    }

    @Override
    public final String toString() {
        // Space-separated fields in the same order as the header logged on open; the last field is
        // isZombie, not zombieAP.
        StringBuilder s = new StringBuilder();

        s.append(this.sdate); s.append(" ");
        s.append(this.ssid); s.append(" ");
        s.append(this.bssid); s.append(" ");
        s.append(this.connectedFor); s.append(" ");
        s.append(this.goodFor); s.append(" ");
        s.append(this.disconnectedNum); s.append(" ");
        s.append(this.avgKbps); s.append(" ");
        s.append(this.level); s.append(" ");
        s.append(this.bbInitiatedNum); s.append(" ");
        s.append(this.usedCounts); s.append(" ");
        s.append(this.isZombie);

        return s.toString();
    }
}
