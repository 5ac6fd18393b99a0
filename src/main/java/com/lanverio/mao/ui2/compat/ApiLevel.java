package com.lanverio.mao.ui2.compat;

import android.os.Build;

/**
 * API level checks for the UI.
 */
public final class ApiLevel {

	private ApiLevel() {
	}

	/**
	 * True from Android 4.3 (API 18), where WifiManager.isScanAlwaysAvailable exists.
	 */
	public static boolean isJellyBeanMr2OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
}
