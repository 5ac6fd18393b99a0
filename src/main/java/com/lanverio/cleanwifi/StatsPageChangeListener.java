/*
 * Keeps the stats page indicator in step with the pager and refreshes each page's fragment when
 * that page is selected.
 */
package com.lanverio.cleanwifi;

import android.support.v4.view.ViewPager;

import com.lanverio.mao.log.Logger;

final class StatsPageChangeListener implements ViewPager.OnPageChangeListener {
	final StatsActivity activity;
	
	StatsPageChangeListener(StatsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageSelected(int pageIndex) {
		Logger.logDebug("PROJX", activity.TAG, "onPageSelected "+pageIndex);
		activity.pageIndicator.setCurrentPage(pageIndex);
		// fragmentAt returns the adapter's cached fragment, which instantiateItem keeps pointed at
		// the one the pager shows, so the refresh reaches the visible page.
		activity.statsPagerAdapter.fragmentAt(pageIndex).refresh();
	}

	@Override
	public final void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	public final void onPageScrollStateChanged(int state) {}

}
