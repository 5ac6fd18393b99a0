/*
 * Lists the record's columns after the base ones. ApRecord uses each constant's name for the
 * schema, projection, cursor reads and ContentValues keys, so renaming a constant renames its
 * column.
 */
package com.lanverio.mao.agent.ans.db.accu;

/**
 * Declaration order matches columnNames and createSql in ApRecord.
 */
public enum ScanColumn {

    SSID,
    BSSID,
    capabilities,
    frequency,
    macAddress,
    ipAddress,
    tsScanned,
    tsConnected,
    tsDisconnected,
    timeConnected,
    timeConnectMax,
    rssiScanned,
    rssiEntering,
    rssiExiting,
    linkSpeed,
    tsWhenToWake,
    giveUpReason,

    cntGiveupByEC,
    cntGiveupByEA,
    cntGiveUpByTP,
    cntGiveUpByTO,
    cntGiveUpByVE,
    cntGiveUpByOS,

    cntConnTry,
    cntConnDone,
    cntConnVerified,
    cntSuccess,
    cntFailure,

    tsCocoa,
    cocoaAve,
    cocoaMax,
    cocoaMin,

    tsBandwidth,
    bandwidthAve,
    bandwidthMax,
    bandwidthMin,

    minGoodRssi,
    maxBadRssi,
    tpHisto,
    rssiHisto,
    goodPeriod,
    unstability,

    avgTP,

    servingTime,

    lastSeen,

    accumDownload,
    accumTime,

    prevTP
}
