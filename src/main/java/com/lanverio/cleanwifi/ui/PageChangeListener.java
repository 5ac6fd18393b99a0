package com.lanverio.cleanwifi.ui;

import android.support.v4.view.ViewPager;

/**
 * Moves the dot indicator to the selected carousel page.
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final HomeFragment home;

	PageChangeListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		home.pageIndicator.setCurrentPage(position);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
