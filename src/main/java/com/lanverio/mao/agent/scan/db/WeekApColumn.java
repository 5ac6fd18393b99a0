/*
 * Column names of the weekap table, used through name() in SQL and cursor lookups.
 */
package com.lanverio.mao.agent.scan.db;

enum WeekApColumn {
    weeks,
    timestamp,
    bssid,
    ssid,
    accumulatedDuration_sec,
    weekDuration_sec,
    weekSysBytes,
    weekAvgCoTpInKbps
}
