/*
 * Handles a check change guarded by isOverlayBoostChanged, the flag the touch listener raises for
 * overlay_disconn_sw. When it is raised, the listener clears it, broadcasts
 * OVERLAY_DISSCONECT_VISIBILITY on ACTION_X_OVERLAY, saves the value with setOptionX101 and sets
 * overlayDisconnGroup's alpha to 1.0 or 0.5.
 */
package com.lanverio.cleanwifi;

import android.content.Intent;
import android.widget.CompoundButton;

import com.lanverio.cleanwifi.ui.XUIBroadcast;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;

final class OverlayDisconnectToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingNotificationActivity notificationActivity;
	
	OverlayDisconnectToggleListener(SettingNotificationActivity notificationActivity) {
		this.notificationActivity = notificationActivity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (notificationActivity.isOverlayBoostChanged) {
			// The flag is cleared before the try block, so a programmatic change after this one,
			// with no new touch, is skipped.
			notificationActivity.isOverlayBoostChanged = false;
			try {
				String ACTION_X_OVERLAY = "ACTION_X_OVERLAY"; 
				String OVERLAY_DISSCONECT_VISIBILITY= "OVERLAY_DISSCONECT_VISIBILITY";
				
				Intent broadCastMessage = new Intent(ACTION_X_OVERLAY);
				broadCastMessage.putExtra(OVERLAY_DISSCONECT_VISIBILITY, isChecked);
				XUIBroadcast.sendMessage(notificationActivity.getApplicationContext(),broadCastMessage);
				
				// This runs only if the broadcast did not throw. Errors go to the catch below and
				// are logged under PROJX with the activity's TAG.
				AgentPrefs.setOptionX101(isChecked);
				notificationActivity.overlayDisconnGroup.setAlpha(isChecked ? 1.0f : 0.5f);
			} catch (Throwable e) {
				Logger.logErrorTrace("PROJX", notificationActivity.TAG, e);
			}
		}
	}
}
