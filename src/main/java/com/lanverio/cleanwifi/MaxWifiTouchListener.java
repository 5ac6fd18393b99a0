/*
 * Touch listener that marks the next switch change as made by the user. The check listeners read
 * this flag and clear it before acting.
 */
package com.lanverio.cleanwifi;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class MaxWifiTouchListener implements View.OnTouchListener {
	final MaxWifiActivity activity;
	
	MaxWifiTouchListener(MaxWifiActivity activity) {
		this.activity = activity;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// set updatingSwitches when the user touches a switch
        switch (event.getAction()) {
           case MotionEvent.ACTION_DOWN:
        	   // Only a press sets the flag; a release or cancel leaves it for the check listener
        	   // to clear.
        	   activity.updatingSwitches = true;
               break;
           case MotionEvent.ACTION_UP:
           case MotionEvent.ACTION_CANCEL:
           default:
               break;
        }
        // Returns false so that the switch still receives the touch and toggles.
        return false;
	}
}
