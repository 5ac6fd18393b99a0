/*
 * Click listener that finishes the stats activity when the attached view is clicked.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class StatsCloseListener implements View.OnClickListener {
	final StatsActivity activity;
	
	StatsCloseListener(StatsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
