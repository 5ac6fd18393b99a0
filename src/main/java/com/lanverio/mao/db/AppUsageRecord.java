/*
 * Holds one app's usage counters as loaded by AppUsageDatabase.loadUsageCache. The array sizes
 * match the column-name arrays there: four entries (session plus three slots) for total wifi and
 * cell usage, and three for each wifi category.
 */
package com.lanverio.mao.db;

/**
 * this class represent the app data usage of given app
 */
public final class AppUsageRecord implements Cloneable {
    final AppUsageDatabase owner;
    String packageName;
    final long[] wifiUsage;
    private final long[] privateWifiUsage;
    private final long[] publicWifiUsage;
    private final long[] agentWifiUsage;
    private final long[] defaultWifiUsage;
    final long[] cellUsage;
    long usageTimestamp;

    public AppUsageRecord(AppUsageDatabase owner) {
        this.owner = owner;
        this.wifiUsage = new long[4];
        this.privateWifiUsage = new long[3];
        this.publicWifiUsage = new long[3];
        this.agentWifiUsage = new long[3];
        this.defaultWifiUsage = new long[3];
        this.cellUsage = new long[4];
    }
}
