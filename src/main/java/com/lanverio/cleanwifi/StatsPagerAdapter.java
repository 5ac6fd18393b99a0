/*
 * Pager adapter for the stats screen that caches one fragment per position: today's history, daily
 * history and a summary. fragmentAt builds each fragment lazily and getItem delegates to it.
 * instantiateItem stores whichever fragment the pager actually uses, so callers such as the
 * page-change listener reach the displayed instance.
 */
package com.lanverio.cleanwifi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lanverio.cleanwifi.ui.BaseFragment;
import com.lanverio.cleanwifi.ui.DailyHistoryFragment;
import com.lanverio.cleanwifi.ui.SummaryFragment;
import com.lanverio.cleanwifi.ui.TodayHistoryFragment;

final class StatsPagerAdapter extends FragmentPagerAdapter {
	private TodayHistoryFragment statusFragment;
	private DailyHistoryFragment chartFragment;
	private SummaryFragment listFragment;
	final StatsActivity activity;

	public StatsPagerAdapter(StatsActivity msa, FragmentManager fm) {
		super(fm);
		this.activity = msa;
	}
	
	/**
	 * Positions 0, 1 and 2 map to the three fragment types, each created on first use; any other
	 * position returns null.
	 */
	public final BaseFragment fragmentAt(int pagePosition) {
		switch (pagePosition) {
		case 0:
			if (statusFragment == null)
				statusFragment = new TodayHistoryFragment();
			return (BaseFragment)statusFragment;
		case 1:
			if (chartFragment == null)
				chartFragment = new DailyHistoryFragment();
			return (BaseFragment)chartFragment;
		case 2:
			if (listFragment == null)
				listFragment = new SummaryFragment();
			return (BaseFragment)listFragment;
		default:
			return null;
		}
	}

	/**
	 * Reports two pages, so the pager only asks for positions 0 and 1.
	 */
	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final Fragment getItem(int position) {
		return fragmentAt(position);
	}

	/**
	 * After a restore the pager shows the fragments the fragment manager brought back, not new
	 * ones from getItem, so those are the ones fragmentAt hands out.
	 */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Only the two paged positions are recorded, and each cast matches the type fragmentAt
		// creates for that position.
		if (position == 0) {
			statusFragment = (TodayHistoryFragment) fragment;
		} else if (position == 1) {
			chartFragment = (DailyHistoryFragment) fragment;
		}
		return fragment;
	}
}
