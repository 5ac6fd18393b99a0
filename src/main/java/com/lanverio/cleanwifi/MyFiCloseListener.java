/*
 * Click listener that finishes the MyFi activity when the attached view is clicked.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class MyFiCloseListener implements View.OnClickListener {
	final MyFiActivity activity;
	
	MyFiCloseListener(MyFiActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
