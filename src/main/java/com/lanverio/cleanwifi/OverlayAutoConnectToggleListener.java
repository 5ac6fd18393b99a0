package com.lanverio.cleanwifi;

import android.widget.CompoundButton;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;

/**
 * Only saves the option and updates the dimming; unlike the other toggles, it sends no broadcast.
 */
final class OverlayAutoConnectToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingNotificationActivity notificationActivity;
	
	OverlayAutoConnectToggleListener(SettingNotificationActivity notificationActivity) {
		this.notificationActivity = notificationActivity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (notificationActivity.isOverlayAutoconnChanged) {
			
			// Clearing the flag first means it is spent even if saving throws, so only a fresh
			// touch re-arms it.
			notificationActivity.isOverlayAutoconnChanged = false;
			try {
				AgentPrefs.setOptionX114(isChecked);
				notificationActivity.overlayAutoconnGroup.setAlpha(isChecked ? 1.0f : 0.5f);
			} catch (Throwable e) {
				Logger.logErrorTrace("PROJX", notificationActivity.TAG, e);
			}
		}
	}
}
