package com.lanverio.cleanwifi;

import android.view.View;

/**
 * Any click on the attached view opens the activity's drawer.
 */
final class MainButtonClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v) {
    	activity.openDrawer();
    }
}
