package com.lanverio.mao.ui2.model;

/**
 * One access point shown by the UI, identified by its BSSID.
 */
public final class ApEntry {
	public String bssid;
}
