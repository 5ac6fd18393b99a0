/*
 * Mutable record of a year, month and day with three long time totals.
 */
package com.lanverio.cleanwifi.ui.usage;

public final class UsageTotals {
    public int year;
    public int month;
    public int day;
    public long runningTime;
    public long wifiTime;
    public long onScreenTime;
}
