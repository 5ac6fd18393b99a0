package com.lanverio.mao.ui2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lanverio.mao.agent.BbMode;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.device.DeviceInfo;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Small static helpers shared by the UI: locale and platform checks, carrier checks, text
 * cleanup and value formatting for the charts.
 */
public final class TextCleaner {

	private TextCleaner() {
	}

	/**
	 * True when the default locale's language is Korean, e.g. ko_KR.
	 */
	public static boolean isKorean() {
		return "ko".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * Languages that write a day-of-month suffix after the number, e.g. "5일" in Korean.
	 */
	public static boolean usesDaySuffix() {
		String language = Locale.getDefault().getLanguage();
		return "ko".equals(language) || "ja".equals(language) || "zh".equals(language);
	}

	/**
	 * "Always allow scanning" (WifiManager.isScanAlwaysAvailable) exists from Android 4.3.
	 */
	public static boolean isScanAlwaysSupported() {
		return isAndroid43OrLater();
	}

	public static boolean isAndroid43OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Boosting joins the cellular and the Wi-Fi link, so it needs a phone radio and a device mode
	 * other than NONE.
	 */
	public static boolean isBoostingEnabled(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
				&& BbPolicy.getMode() != BbMode.NONE;
	}

	/**
	 * Boosting can run now only with a ready SIM; the update notice about it is shown only then.
	 */
	public static boolean isSupported(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY
				&& isBoostingEnabled(context);
	}

	/**
	 * Carrier with the MCC/MNC 450-05, read from the operator cached by DeviceInfo.init.
	 */
	public static boolean isFeatureG5() {
		String operator = DeviceInfo.getNetworkOperator();
		return operator != null && operator.startsWith("45005");
	}

	/**
	 * Carrier with the MCC/MNC 450-04 or 450-08 (one carrier, two codes), read from the SIM now.
	 */
	public static boolean isFeatureG4(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager != null ? telephonyManager.getSimOperator() : null;
		return operator != null && (operator.startsWith("45004") || operator.startsWith("45008"));
	}

	/**
	 * Drops control characters and surrounding white space; null gives "".
	 */
	public static String clean(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("\\p{Cntrl}", "").trim();
	}

	/**
	 * Byte count as one-decimal megabytes, or gigabytes from 1024 MB, e.g. 1572864 gives "1.5MB".
	 */
	public static String format(long bytes) {
		DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
		numberFormat.applyPattern("#.#");
		double megabytes = bytes / 1048576.0;
		if (megabytes >= 1024) {
			return numberFormat.format(megabytes / 1024) + "GB";
		}
		return numberFormat.format(megabytes) + "MB";
	}

	/**
	 * Chart views draw with a software layer (some canvas operations are not hardware
	 * accelerated); skipped in the layout editor.
	 */
	public static void prepareView(View view) {
		if (!view.isInEditMode()) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public static void apply(View view) {
		prepareView(view);
	}
}
