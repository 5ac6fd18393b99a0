/*
 * Jumps the guide pager straight to the last page, index 3, with no scroll animation when skip is
 * tapped.
 */
package com.lanverio.cleanwifi;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {
	SkipClickListener(GuidePageFragment fragment) {
		this.fragment = fragment;
	}

	final GuidePageFragment fragment;

	@Override
	public final void onClick(View v) {
        fragment.activity.viewPager.setCurrentItem(3,false);
	}
}
