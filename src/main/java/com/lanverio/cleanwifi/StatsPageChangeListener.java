package com.lanverio.cleanwifi;

import android.support.v4.view.bt;

import com.lanverio.mao.log.Logger;

final class StatsPageChangeListener implements bt {
	final StatsActivity activity;
	
	StatsPageChangeListener(StatsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Moves the indicator and refreshes the selected fragment; scroll and state callbacks are
	 * ignored.
	 */
	@Override
	public final void a(int pageIndex) {
		Logger.logDebug("PROJX", activity.TAG, "onPageSelected "+pageIndex);
		activity.pageIndicator.setCurrentPage(pageIndex);
		activity.statsPagerAdapter.fragmentAt(pageIndex).refresh();
	}

	@Override
	public final void a(int pageIndex, float positionOffset) {}
	
	@Override
	public final void b(int state) {}

}
