/*
 * Six usage stat kinds, named after the fields of UsageTotals.
 */
package com.lanverio.cleanwifi.ui.usage;

enum StatKind {
    year,
    month,
    day,
    runningTime,
    wifiTime,
    onScreenTime
}
