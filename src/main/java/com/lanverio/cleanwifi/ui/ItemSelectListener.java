/*
 * Handles row taps in SlowWifiDialog. It records the tapped position as the pending choice and
 * refreshes the adapter so every radio button redraws; nothing is saved until OK is pressed.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectListener implements AdapterView.OnItemClickListener {
    final SlowWifiDialog dialog;

    ItemSelectListener(SlowWifiDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        dialog.selectedIndex = position;
        dialog.adapter.notifyDataSetChanged();
    }
}
