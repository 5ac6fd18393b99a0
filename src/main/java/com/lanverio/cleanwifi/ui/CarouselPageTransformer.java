package com.lanverio.cleanwifi.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Carousel effect for the home pager: while pages scroll, the leaving page shrinks and fades
 * toward 85% and the arriving page grows back to full size.
 */
final class CarouselPageTransformer implements ViewPager.OnPageChangeListener {
	final HomeFragment home;

	CarouselPageTransformer(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
		for (int i = 0; i < home.pagerAdapter.getPageCount(); i++) {
			View v = home.pagerAdapter.getItem(i).getView();
			if (v == null) {
				continue;
			}
			float distance;
			if (i == position) {
				distance = offset;
			} else if (i == position + 1) {
				distance = 1.0f - offset;
			} else {
				distance = 1.0f;
			}
			float scale = 1.0f - 0.15f * distance;
			v.setScaleX(scale);
			v.setScaleY(scale);
			v.setAlpha(1.0f - 0.5f * distance);
		}
	}

	@Override
	public final void onPageSelected(int position) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
