/*
 * Handles a tap on a background thumbnail's mask. It records the tapped position as the popup's
 * selection and repaints the masks of the visible rows. It then tells the popup's callback whether
 * the "+" entry or a real background was picked.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;

import com.lanverio.cleanwifi.R;

final class BgItemClickListener implements View.OnClickListener {
    final BgPickerAdapter adapter;

    BgItemClickListener(BgPickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // getView sets each mask's id to its adapter position, so the view id is the position. For
        // example, tapping the fourth thumbnail sets selectedIndex to 3.
        adapter.owner.selectedIndex = v.getId();

        // update the mask of every visible item view
        int firstVisiblePosition = adapter.owner.listView.getFirstVisiblePosition();
        int lastVisiblePosition = adapter.owner.listView.getLastVisiblePosition();
        // Only the rows on screen are repainted here; a row that scrolls in later gets its mask
        // from getView.
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            View view = BgPickerAdapter.obtainView(i, adapter.owner.listView);
            if (view.getTag() != null) {
                BgPickerViewHolder holder = (BgPickerViewHolder) view.getTag();
                if (adapter.owner.selectedIndex == i) {
                    holder.maskView.setImageResource(R.drawable.bgpicker_mask_selected);
                } else {
                    holder.maskView.setImageResource(R.drawable.bgpicker_mask);
                }
            }
        }

        if (adapter.owner.callback != null) {
            BackgroundItem item = BgPickerAdapter.getBackgroundItem(adapter.owner.selectedIndex);
            // Among the entries built in getBackgrounds, only the final "Yours" entry has color 0
            // and an empty file name, so it starts the "+" flow. Every other entry is reported
            // with anim set to true.
            if (item.color == 0 && item.fileName.length() == 0) {
                // '+' is selected
                adapter.owner.callback.onPlusSelected();
            } else {
                adapter.owner.callback.onBackgroundSelected(adapter.owner.selectedIndex, true);
            }
        }
    }
}
