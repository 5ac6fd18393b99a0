/*
 * Feeds the horizontal background list from the static list shared through HomeBgPickerPopup. Each
 * row is a square thumbnail with a title, plus a mask whose image shows whether the row's position
 * equals owner.selectedIndex. Rows keep a BgPickerViewHolder in their tag and share one click
 * listener.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

final class BgPickerAdapter extends BaseAdapter {
    final HomeBgPickerPopup owner;
    /**
     * A single listener is shared by every mask view; it tells the rows apart by view id.
     */
    private View.OnClickListener maskClickListener = new BgItemClickListener(this);

    public BgPickerAdapter(HomeBgPickerPopup popup) {
        owner = popup;
    }

    @Override
    public final int getCount() {
        return HomeBgPickerPopup.getBackgrounds().size();
    }

    @Override
    public final Object getItem(int position) {
        return getBackgroundItem(position);
    }

    /**
     * This is static so callers can look up entries without an adapter instance; the adapter
     * position equals the list index.
     */
    public final static BackgroundItem getBackgroundItem(int position) {
        return (BackgroundItem) HomeBgPickerPopup.getBackgrounds().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View v, ViewGroup parent) {
        BgPickerViewHolder holder;

        // A new row is inflated with its holder, sized as a square from bgpicker_item_size.
        // AbsHListView layout params are used because the parent is an HListView.
        if (v == null) {
            v = View.inflate(owner.activity, R.layout.home_bgpicker_item, null);
            holder = new BgPickerViewHolder(owner);
            holder.backgroundView = (android.widget.ImageView) v.findViewById(R.id.bgpicker_bg_iv);
            holder.maskView = (android.widget.ImageView) v.findViewById(R.id.bgpicker_mask_iv);
            holder.title = (TextView) v.findViewById(R.id.bgpicker_thumb_tv);

            int size = owner.activity.getResources().getDimensionPixelSize(R.dimen.bgpicker_item_size);
            v.setLayoutParams(new AbsHListView.LayoutParams(size, size));
            v.setTag(holder);

            holder.maskView.setOnClickListener(maskClickListener);
        } else {
            holder = (BgPickerViewHolder) v.getTag();
        }

        // The id is set on every bind, not only at creation, because a recycled view may now show
        // another position. BgItemClickListener reads this id back as the position.
        holder.maskView.setId(position);
        if (owner.selectedIndex == position) {
            holder.maskView.setImageResource(R.drawable.bgpicker_mask_selected);
        } else {
            holder.maskView.setImageResource(R.drawable.bgpicker_mask);
        }

        BackgroundItem item = getBackgroundItem(position);
        holder.bind(item);
        holder.title.setText(item.label);

        return v;
    }

    /**
     * The visible range runs from the first visible position to that plus the child count minus
     * one. For example, if the first visible position is 5 and there are 4 children, the range is
     * 5..8, and position 7 maps to child 2. A position outside the range gets a freshly built view
     * from the adapter.
     */
    public static View obtainView(int position, HListView listView) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = firstVisiblePosition + listView.getChildCount() - 1;
        return position >= firstVisiblePosition && position <= lastVisiblePosition ? listView.getChildAt(position -
                firstVisiblePosition) : listView.getAdapter().getView(position, null, listView);
    }

}
