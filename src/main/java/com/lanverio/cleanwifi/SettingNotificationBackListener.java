/*
 * Finishes the SettingNotificationActivity it holds when the back control is clicked, without
 * touching fragments or the switch flags.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class SettingNotificationBackListener implements View.OnClickListener {
	
	final SettingNotificationActivity notificationActivity;
	
	SettingNotificationBackListener(SettingNotificationActivity notificationActivity) {
		this.notificationActivity = notificationActivity;
	}
	
	
	@Override
	public final void onClick(View v) {
		notificationActivity.finish();
	}
}
