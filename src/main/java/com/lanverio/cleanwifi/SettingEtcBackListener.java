/*
 * Handles the etc screen's back control by popping the top fragment while the activity's fragment
 * manager has back-stack entries, and finishing the activity only when the stack is empty.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class SettingEtcBackListener implements View.OnClickListener {
	
	final SettingEtcActivity etcActivity;
	
	SettingEtcBackListener(SettingEtcActivity etcActivity) {
		this.etcActivity = etcActivity;
	}
	
	
	@Override
	public final void onClick(View v) {
		// With one entry on the stack, the first click pops it and leaves the activity open, and
		// the next click finishes it.
		if (etcActivity.fragmentManager.getBackStackEntryCount() > 0)
			etcActivity.fragmentManager.popBackStack();
		else
			etcActivity.finish();
	}
}
