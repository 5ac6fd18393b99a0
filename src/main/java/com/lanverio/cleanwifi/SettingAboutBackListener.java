/*
 * Closes the about screen when its back control is clicked, by finishing the SettingAboutActivity
 * it was built with.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class SettingAboutBackListener implements View.OnClickListener {
	
	final SettingAboutActivity aboutActivity;
	
	SettingAboutBackListener(SettingAboutActivity aboutActivity) {
		this.aboutActivity = aboutActivity;
	}
	
	
	@Override
	public final void onClick(View v) {
		aboutActivity.finish();
	}
}
