package com.lanverio.mao.agent.scan.db;

import com.lanverio.mao.device.DateUtil;

/**
 * One day's summary, matching a row of summary in DailySummaryDatabase. The counters and traffic
 * of a day are added up there when a record for an existing sdate is saved.
 */
public final class DailyCleanRecord {
    public long date;
    public String sdate;
    public int connectedApNum;
    public int connectedNum;
    public int disconnectedApNum;
    public int disconnectedNum;
    public int goodApNum;
    public int badApNum;
    public long wifiConnectedFor;
    public long cellConnectedFor;
    public int bbInitiatedNum;
    public int zombieApNum;
    public long wifiTraffic;
    public long cellTraffic;
    public int sumAutoWifiOn;

    /**
     * Leaves every field at its default so loadCache can fill the fields from a row.
     */
    public DailyCleanRecord() {
    }

    /**
     * The arguments follow the column order of summary. sdate is derived from date in yyyy-MM-dd
     * form.
     */
    public DailyCleanRecord(long date, int connectedApNum, int connectedNum, int disconnectedApNum, int disconnectedNum, int goodApNum, int badApNum, long wifiConnectedFor, long cellConnectedFor, int bbInitiatedNum, int zombieApNum, long wifiTraffic, long cellTraffic, int sumAutoWifiOn) {
        this.date = date;
        this.sdate = DateUtil.formatDate(date, "yyyy-MM-dd");
        this.connectedApNum = connectedApNum;
        this.connectedNum = connectedNum;
        this.disconnectedApNum = disconnectedApNum;
        this.disconnectedNum = disconnectedNum;
        this.goodApNum = goodApNum;
        this.badApNum = badApNum;
        this.wifiConnectedFor = wifiConnectedFor;
        this.cellConnectedFor = cellConnectedFor;
        this.bbInitiatedNum = bbInitiatedNum;
        this.zombieApNum = zombieApNum;
        this.wifiTraffic = wifiTraffic;
        this.cellTraffic = cellTraffic;
        this.sumAutoWifiOn = sumAutoWifiOn;
    }

    /**
     * Space-separated in column order, with no trailing space.
     */
    @Override
    public final String toString() {
        StringBuilder s = new StringBuilder();

        s.append(this.sdate); s.append(" ");
        s.append(this.connectedApNum); s.append(" ");
        s.append(this.connectedNum); s.append(" ");
        s.append(this.disconnectedApNum); s.append(" ");
        s.append(this.disconnectedNum); s.append(" ");
        s.append(this.goodApNum); s.append(" ");
        s.append(this.badApNum); s.append(" ");
        s.append(this.wifiConnectedFor); s.append(" ");
        s.append(this.cellConnectedFor); s.append(" ");
        s.append(this.bbInitiatedNum); s.append(" ");
        s.append(this.zombieApNum); s.append(" ");
        s.append(this.wifiTraffic); s.append(" ");
        s.append(this.cellTraffic); s.append(" ");
        s.append(this.sumAutoWifiOn);

        return s.toString();
    }
}
