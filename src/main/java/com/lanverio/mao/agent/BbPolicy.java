/*
 * Decides which BbMode and connection type the agent uses. getMode reads the stored mode name, and
 * parseMode falls back to a default based on model and SDK level. getApnType computes a type from
 * subscriber prefix, SDK level and model, and caches it for the process. getStoredType reads the
 * type that DeviceModelQuery saves after a server reply, and startPolicyQuery launches that query.
 */
package com.lanverio.mao.agent;

import android.net.ConnectivityManager;
import android.os.Build;

import com.lanverio.mao.device.DeviceInfo;

public final class BbPolicy {

	/**
	 * Each call builds a fresh DeviceModelQuery, which skips the network when DateUtil places the
	 * last recorded success on the same day.
	 */
	public static void startPolicyQuery() {
		new DeviceModelQuery().start();
	}

	public static boolean isEnabled() {
		return true;
	}

	public static BbMode getMode() {
		return parseMode(AgentPrefs.getModeB050());
	}

	/**
	 * Checks run in order and the first matching branch wins, with BB as the fallback. For
	 * example, a model starting with SHV-E210 keeps BB on SDK 18 but gets AB on SDK 15, and any
	 * SDK 10 device is NONE whatever its model.
	 */
	public static BbMode getDefaultMode() {
		BbMode mode = BbMode.BB;
		if (Build.VERSION.SDK_INT <= 10) {
			mode = BbMode.NONE;
		} else if (
		(Build.MODEL.startsWith("SHW-M100") || Build.MODEL.startsWith("SHW-M110") || Build.MODEL.startsWith("SHW-M130")
			|| Build.MODEL.startsWith("SHW-M180") || Build.MODEL.startsWith("SHW-M190") || Build.MODEL.startsWith("LG-LU2300")
			|| Build.MODEL.startsWith("LG-LU6800") || Build.MODEL.startsWith("LG-KU3700") || Build.MODEL.startsWith("LG-SU370")
			|| Build.MODEL.startsWith("IM-A600") || Build.MODEL.startsWith("IM-A690") || Build.MODEL.startsWith("Nexus One")
			|| Build.MODEL.startsWith("YP-GP1") || Build.MODEL.startsWith("YP-GB70") || Build.MODEL.startsWith("GT-N5110") || Build.MODEL
			.startsWith("biscuittab"))) {
			mode = BbMode.NONE;
		} else if (Build.MODEL.startsWith("SHW-M200") || Build.MODEL.startsWith("SHW-M240") || Build.MODEL.startsWith("SHW-M250")
			|| Build.MODEL.startsWith("SHW-M340") || Build.MODEL.startsWith("SHW-M380") || Build.MODEL.startsWith("SHW-M420")
			|| Build.MODEL.startsWith("LG-P940") || Build.MODEL.startsWith("LG-SU540") || Build.MODEL.startsWith("IM-A710")
			|| Build.MODEL.startsWith("IM-A730") || Build.MODEL.startsWith("IM-A740")
			|| Build.MODEL.startsWith("Nexus S")
			|| Build.MODEL.startsWith("Nexus 4")
			|| Build.MODEL.startsWith("Nexus 5")
			|| Build.MODEL.startsWith("Nexus 7")
			|| Build.MODEL.startsWith("Galaxy Nexus") || Build.MODEL.startsWith("XT905") || Build.MODEL.startsWith("XT910")
			|| Build.MODEL.startsWith("XT925") || Build.MODEL.startsWith("SC-02E")
			|| Build.MODEL.startsWith("SH-06E")) {
			mode = BbMode.AB;
		} else if (Build.MODEL.startsWith("SHV-E210") || Build.MODEL.startsWith("SHV-E250") || Build.MODEL.startsWith("SHW-M440")) {
			if (Build.VERSION.SDK_INT < 16) {
				mode = BbMode.AB;
			}
		} else if ((Build.MODEL.startsWith("LG-F320") || Build.MODEL.startsWith("LG-F350")
			|| Build.MODEL.startsWith("LG-F400"))) {
			if (Build.VERSION.SDK_INT >= 19) {
				mode = BbMode.AB;
			}
		}
		return mode;
	}

	/**
	 * Holds -1 until getApnType first runs; only values 2 to 5, the mobile TYPE_ constants of
	 * ConnectivityManager, count as a valid cache.
	 */
	private static int cachedType = -1;

	public static int getApnType() {
		// The computed result is always MMS (2) or HIPRI (5), both inside 2 to 5, so after the
		// first call the value never changes for the life of the process.
		if( cachedType != 2 && cachedType != 3 && cachedType != 4 && cachedType != 5){
			int apnType = ConnectivityManager.TYPE_MOBILE_HIPRI;
			String operator = DeviceInfo.getSubscriberId();
			// Prefix selection applies only below SDK 17 with a known subscriber id, and otherwise
			// HIPRI stands. The listed models switch an MMS choice back to HIPRI.
			if (operator != null && Build.VERSION.SDK_INT < 17) {
				if (operator.startsWith("45008")) {
					apnType = ConnectivityManager.TYPE_MOBILE_MMS;
				} else if (operator.startsWith("45006")) {
					apnType = ConnectivityManager.TYPE_MOBILE_MMS;
				}
				if (apnType == ConnectivityManager.TYPE_MOBILE_MMS) {
					if (Build.MODEL.startsWith("IM-A870") || Build.MODEL.startsWith("IM-A860")
							|| Build.MODEL.startsWith("IM-A850")) {
						apnType = ConnectivityManager.TYPE_MOBILE_HIPRI;
					}
				}
			}
			cachedType = apnType;
		}

		return cachedType;
	}

	public static int getStoredType() {
		return AgentPrefs.getCodeB051();
	}

	/**
	 * Matches the enum names case-insensitively, so "ab" yields AB, while null or any other text
	 * yields getDefaultMode().
	 */
	public static BbMode parseMode(String mode) {
		BbMode bbMode = getDefaultMode();
		if (mode != null) {
			if (mode.equalsIgnoreCase(BbMode.AB.name())) {
				bbMode = BbMode.AB;
			} else if (mode.equalsIgnoreCase(BbMode.BB.name())) {
				bbMode = BbMode.BB;
			} else if (mode.equalsIgnoreCase(BbMode.NONE.name())) {
				bbMode = BbMode.NONE;
			}
		}
		return bbMode;
	}

	/**
	 * Returns whether the device model starts with one of the listed model prefixes.
	 */
	public static boolean isListedModel() {
		return Build.MODEL.startsWith("SM-N910") || Build.MODEL.startsWith("SM-N915")
			|| Build.MODEL.startsWith("SM-N916")
			|| Build.MODEL.startsWith("SM-T800") || Build.MODEL.startsWith("SM-T805")
			|| Build.MODEL.startsWith("SM-N900") || Build.MODEL.startsWith("SM-A500")
			|| Build.MODEL.startsWith("LG-F520");
	}
}
