/*
 * Kinds of tracked time; each name also serves as a usage-table column.
 */
package com.lanverio.cleanwifi.ui.usage;

public enum UsageType{
	runningTime, wifiTime, onScreenTime
}
