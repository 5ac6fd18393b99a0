/*
 * Column names of the dailyap table, used through name() in SQL and cursor lookups.
 */
package com.lanverio.mao.agent.scan.db;

enum DailyApColumn {
    ssid,
    bssid,
    connectedFor,
    goodFor,
    disconnectedNum,
    avgKbps,
    level,
    bbInitiatedNum,
    usedCounts,
    zombieAP,
    date,
    sdate
}
