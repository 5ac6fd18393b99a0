/*
 * Mutable holder for one row of the per-app daily table, filled field by field by
 * AppSummaryDatabase; toString joins the fields with slashes, printing wifiTraffic before
 * cellTraffic.
 */
package com.lanverio.mao.agent.scan.db;

final public class AppUsageRecord {
    public long date;
    public String sDate;                //yyyy-MM-dd
    public String appName;              //앱 이름
    public String appPkg;               //패키지 명
    /**
     * AppSummaryDatabase writes -1 here on every write path.
     */
    public int batteryUsed;
    public long totalRXBytes;           //어플에서 발생한 usage.
    public long cellTraffic;
    public long wifiTraffic;

    public AppUsageRecord(){};

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(date).append("/")
                .append(sDate).append("/")
                .append(appName).append("/")
                .append(appPkg).append("/")
                .append(batteryUsed).append("/")
                .append(totalRXBytes).append("/")
                .append(wifiTraffic).append("/")
                .append(cellTraffic);

        return sb.toString();
    }
}
