/*
 * Handles user toggles of the recommend-Wi-Fi switch and posts the resulting work to the
 * activity's main scheduler.
 */
package com.lanverio.cleanwifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.CompoundButton;

import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.compat.ApiLevel;

final class RecommendWifiCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MaxWifiActivity activity;
	
	RecommendWifiCheckListener(MaxWifiActivity activity) {
		this.activity = activity;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		
		Logger.logDebug("PROJX", activity.tag3, "recommend-wifi-- " + isChecked);
		// If the user is interacting with the switch gesture we will see the
		// onTouch signal; otherwise, this is a programmatic update.
		if (activity.updatingSwitches) {
			// Clears the flag so that the next programmatic update is not taken for a user action.
			activity.updatingSwitches = false;
			WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// On API 18 and up, turning the option on while scan-always is off shows the
			// permission dialog instead of applying the change. Turning it off, or any change on
			// older API levels, is applied directly. The API check runs first, so
			// isScanAlwaysAvailable is not called below API 18.
			if (ApiLevel.isJellyBeanMr2OrHigher() && !wifiMgr.isScanAlwaysAvailable() && isChecked) {
				activity.getMainScheduler().post(new AlwaysScanPermissionTask(this));
			} else {
				activity.getMainScheduler().post(new RecommendWifiTask(this, isChecked));
			}
		}
	}
	
}
