package com.lanverio.cleanwifi.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanverio.cleanwifi.R;

/**
 * One page of the home carousel. The page image comes from home_page_icons at the page index; its
 * selected state follows the option the page stands for, and may be set before the view exists.
 */
public final class PageItem extends Fragment {

	private int pageIndex = 0;
	boolean selected = false;
	private View pageView;

	public PageItem() {
	}

	PageItem(int pageIndex) {
		this.pageIndex = pageIndex;
		Bundle args = new Bundle();
		args.putInt("pageIndex", pageIndex);
		setArguments(args);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			pageIndex = getArguments().getInt("pageIndex", pageIndex);
		}
		pageView = inflater.inflate(R.layout.home_page_item, container, false);
		TypedArray icons = getResources().obtainTypedArray(R.array.home_page_icons);
		if (pageIndex < icons.length()) {
			((ImageView) pageView.findViewById(R.id.page_icon_iv)).setImageResource(icons.getResourceId(pageIndex, 0));
		}
		icons.recycle();
		pageView.setSelected(selected);
		return pageView;
	}

	@Override
	public final void onDestroyView() {
		pageView = null;
		super.onDestroyView();
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
		if (pageView != null) {
			pageView.setSelected(selected);
		}
	}
}
