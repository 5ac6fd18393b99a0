/*
 * Click listener that finishes the user agreement activity when the attached view is clicked.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class UserAgreementCloseListener implements View.OnClickListener {
	final UserAgreementActivity activity;
	
	UserAgreementCloseListener(UserAgreementActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
