package com.lanverio.cleanwifi;

import android.widget.CompoundButton;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;

final class OpenWifiCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MaxWifiActivity activity;
	
	OpenWifiCheckListener(MaxWifiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// If the user is interacting with the switch gesture we will see the
		// onTouch signal; otherwise, this is a programmatic update.
		if (activity.updatingSwitches) {
			// Cleared first so that only one change is handled per touch.
			activity.updatingSwitches = false;
			Logger.logDebug("PROJX", activity.tag3, "open-wifi -- " + isChecked);
			AgentPrefs.setOptionXC4(isChecked);
			
			// getInstance must run first because it resets the event map that the static builder
			// fills.
			EventLogger e = EventLogger.getInstance(activity);
			e = EventLogger.openWifiConnect(isChecked);
			AnalyticsReporter.addUbReport(e.toMap());
		}
	}
	
}
