/*
 * Handles a switch's check change only when the touch listener has raised isOverlayDisconnChanged.
 * It clears that flag, broadcasts the new visibility under ACTION_X_NOTIFICATION, stores it with
 * AgentPrefs.setOptionX100 and dims or undims notiIconGroup.
 */
package com.lanverio.cleanwifi;

import android.content.Intent;
import android.widget.CompoundButton;

import com.lanverio.cleanwifi.ui.XUIBroadcast;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;

final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingNotificationActivity notificationActivity;
	
	NotificationToggleListener(SettingNotificationActivity notificationActivity) {
		this.notificationActivity = notificationActivity;
	}
		
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (notificationActivity.isOverlayDisconnChanged) {
			
			
			// The flag is cleared before the work, so a later programmatic setChecked, or a
			// failure below, does not run this block again until another touch raises it.
			notificationActivity.isOverlayDisconnChanged = false;
			try {
				String ACTION_X_NOTIFICATION = "ACTION_X_NOTIFICATION"; 
				String NOTIFICATION_VISIBILITY = "NOTIFICATION_VISIBILITY";
				
				Intent broadCastMessage = new Intent(ACTION_X_NOTIFICATION);
				broadCastMessage.putExtra(NOTIFICATION_VISIBILITY, isChecked);
				
				XUIBroadcast.sendMessage(notificationActivity.getApplicationContext(),broadCastMessage);
				
				AgentPrefs.setOptionX100(isChecked);
				// The alpha comes from notificationSwitch's current state rather than the
				// isChecked argument: 1.0 when on, 0.5 when off.
				notificationActivity.notiIconGroup.setAlpha(notificationActivity.notificationSwitch.isChecked() ? 1.0f : 0.5f);
			} catch (Throwable e) {
				// Any Throwable is logged under PROJX with the activity's TAG and swallowed. If
				// sendMessage throws, the preference and the alpha are left unchanged.
				Logger.logErrorTrace("PROJX", notificationActivity.TAG, e);
			}
		}
	}
}
