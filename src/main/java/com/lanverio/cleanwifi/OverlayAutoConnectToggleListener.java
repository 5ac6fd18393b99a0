/*
 * Runs only when the activity's isOverlayAutoconnChanged flag is raised, which the touch listener
 * does for overlay_autoconn_sw. The flag is cleared first, so a later check change with no new
 * touch is ignored.
 */
package com.lanverio.cleanwifi;

import android.content.Intent;
import android.widget.CompoundButton;

import com.lanverio.cleanwifi.ui.XUIBroadcast;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;

/**
 * Saves the option, tells the overlay manager (ACTION_X_OVERLAY) and updates the dimming.
 */
final class OverlayAutoConnectToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingNotificationActivity notificationActivity;
	
	OverlayAutoConnectToggleListener(SettingNotificationActivity notificationActivity) {
		this.notificationActivity = notificationActivity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (notificationActivity.isOverlayAutoconnChanged) {
			
			notificationActivity.isOverlayAutoconnChanged = false;
			try {
				// Here the preference is written before the broadcast, so the value is stored even
				// if sending throws.
				AgentPrefs.setOptionX114(isChecked);
				XUIBroadcast.sendMessage(notificationActivity.getApplicationContext(),
						new Intent("ACTION_X_OVERLAY").putExtra("OVERLAY_AUTOCONNECT_VISIBILITY", isChecked));
				// The alpha follows the new value: 1.0 when checked, 0.5 when not.
				notificationActivity.overlayAutoconnGroup.setAlpha(isChecked ? 1.0f : 0.5f);
			} catch (Throwable e) {
				Logger.logErrorTrace("PROJX", notificationActivity.TAG, e);
			}
		}
	}
}
