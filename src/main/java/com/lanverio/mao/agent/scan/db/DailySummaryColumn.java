/*
 * Column names for the summary table; each constant's name() goes verbatim into SQL, so renaming
 * one renames its column.
 */
package com.lanverio.mao.agent.scan.db;

/**
 * db에 컬럼으로 사용하는 값들.
 */
enum DailySummaryColumn {

    date,
    sdate,

    connectedAPNum,
    connectedNum,

    disconnectedAPNum,
    disconnectedNum,

    goodAPNum,
    badAPNum,

    wifiConnectedFor,
    cellConnectedFor,

    bbInitiatedNum,
    zombieAPNum,

    wifiTraffic,
    cellTraffic,

    sumAutoWifiOn,

}
