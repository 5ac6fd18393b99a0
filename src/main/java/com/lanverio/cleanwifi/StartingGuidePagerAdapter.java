/*
 * Pager adapter for a four-page starting guide. It creates each guide fragment on its first
 * request and returns the same instance afterwards.
 */
package com.lanverio.cleanwifi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class StartingGuidePagerAdapter extends FragmentPagerAdapter {

	final StartingGuideActivity activity;
	/**
	 * Fixed at 4, matching cases 0 to 3 in getItem.
	 */
	private final int pageCount;
	private GuidePageFragment page0;
	private GuidePageFragment page1;
	private GuidePageFragment page2;
	private GuidePageFragment page3;

	public StartingGuidePagerAdapter(StartingGuideActivity activity,
			FragmentManager fm) {
		super(fm);
		this.activity = activity;
		this.pageCount = 4;
	}

	@Override
	public final int getCount() {
		return pageCount;
	}

	@Override
	public final Fragment getItem(int position) {
		// Positions 0 to 3 each cache their own fragment, built with the activity and its
		// position; any other position returns null.
		switch (position) {
		case 0:
			if (page0 == null)
				page0 = new GuidePageFragment(activity, position);
			return page0;
		case 1:
			if (page1 == null)
				page1 = new GuidePageFragment(activity, position);
			return page1;
		case 2:
			if (page2 == null)
				page2 = new GuidePageFragment(activity, position);
			return page2;
		case 3:
			if (page3 == null)
				page3 = new GuidePageFragment(activity, position);
			return page3;
		default:
			return null;
		}
	}
}
