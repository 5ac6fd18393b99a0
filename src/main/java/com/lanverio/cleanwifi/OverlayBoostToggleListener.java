/*
 * Handles a check change guarded by the activity's isNotificationChanged flag, which the touch
 * listener raises for overlay_boost_sw. It clears the flag, broadcasts OVERLAY_BOOSTING_VISIBILITY
 * under ACTION_X_OVERLAY, saves the value with setOptionX102 and sets overlayBoostGroup to full or
 * half alpha.
 */
package com.lanverio.cleanwifi;

import android.content.Intent;
import android.widget.CompoundButton;

import com.lanverio.cleanwifi.ui.XUIBroadcast;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;

final class OverlayBoostToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingNotificationActivity notificationActivity;
	
	OverlayBoostToggleListener(SettingNotificationActivity notificationActivity) {
		this.notificationActivity = notificationActivity;
	}
		
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (notificationActivity.isNotificationChanged) {
			// The flag is cleared up front, so only a touch-initiated change is handled and a
			// throw below still leaves it cleared.
			notificationActivity.isNotificationChanged = false;
			
			try {
				String ACTION_X_OVERLAY = "ACTION_X_OVERLAY"; 
				String OVERLAY_BOOSTING_VISIBILITY = "OVERLAY_BOOSTING_VISIBILITY";
				
				Intent broadCastMessage = new Intent(ACTION_X_OVERLAY);
				broadCastMessage.putExtra(OVERLAY_BOOSTING_VISIBILITY, isChecked);
				
				XUIBroadcast.sendMessage(notificationActivity.getApplicationContext(),broadCastMessage);
				
				// This runs only after the broadcast returns. If sendMessage throws, neither the
				// preference nor the alpha changes.
				AgentPrefs.setOptionX102(isChecked);
				notificationActivity.overlayBoostGroup.setAlpha(isChecked ? 1.0f : 0.5f);
			} catch (Throwable e) {
				Logger.logErrorTrace("PROJX", notificationActivity.TAG, e);
			}
		}
	}
	
}
