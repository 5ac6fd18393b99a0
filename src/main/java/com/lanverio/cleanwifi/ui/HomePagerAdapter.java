package com.lanverio.cleanwifi.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Serves the three carousel pages of the home screen. The pages are made up front, so
 * updateSwitches can set their state before the pager has shown them.
 */
final class HomePagerAdapter extends FragmentPagerAdapter {

	final HomeFragment home;
	private final PageItem[] pages;

	HomePagerAdapter(HomeFragment home, FragmentManager fm) {
		super(fm);
		this.home = home;
		pages = new PageItem[] { new PageItem(0), new PageItem(1), new PageItem(2) };
	}

	final int getPageCount() {
		return pages.length;
	}

	@Override
	public final int getCount() {
		return getPageCount();
	}

	@Override
	public final Fragment getItem(int position) {
		return pages[position];
	}

	/**
	 * After a restore the pager shows the pages the fragment manager brought back; each takes the
	 * selected state set on the page made here, and its place.
	 */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		PageItem page = (PageItem) super.instantiateItem(container, position);
		page.setSelected(pages[position].selected);
		pages[position] = page;
		return page;
	}
}
