/*
 * Marks which settings switch the user has just pressed by raising a flag on the shared
 * SettingNotificationActivity when a finger goes down on one of four switch ids. The toggle
 * listeners read and clear these flags, so their work runs only while the flag is raised.
 */
package com.lanverio.cleanwifi;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class NotificationSwitchTouchListener implements View.OnTouchListener {
	
	final SettingNotificationActivity notificationActivity;
	
	NotificationSwitchTouchListener(SettingNotificationActivity notificationActivity) {
		this.notificationActivity = notificationActivity;
	}
	
	// Flags the touched switch so its change listener only reacts to user input.
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch(v.getId()) {
			
			// Each id raises the flag that a differently named listener reads: notification_sw
			// raises the one NotificationToggleListener checks, overlay_disconn_sw the one
			// OverlayDisconnectToggleListener checks, and overlay_boost_sw the one
			// OverlayBoostToggleListener checks.
			case R.id.notification_sw:
				notificationActivity.isOverlayDisconnChanged = true;
				break;
			case R.id.overlay_disconn_sw:
				notificationActivity.isOverlayBoostChanged = true;
				break;
				
			case R.id.overlay_boost_sw:
				notificationActivity.isNotificationChanged = true;
				break;
				
			case R.id.overlay_autoconn_sw:
				notificationActivity.isOverlayAutoconnChanged = true;
				break;				
			}
			break;
		}
		
		// Returning false leaves the event unconsumed, so the switch still receives it and handles
		// the touch as usual.
		return false;
	}
	
}
