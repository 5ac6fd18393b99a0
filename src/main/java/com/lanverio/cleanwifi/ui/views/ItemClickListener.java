/*
 * Click handler for trace labels that opens a history popup at the clicked label's position in the
 * window, titled with that label's text.
 */
package com.lanverio.cleanwifi.ui.views;

import android.graphics.Point;
import android.view.View;

import com.lanverio.cleanwifi.ui.TodayHistoryPopup;

final class ItemClickListener implements View.OnClickListener {
    final TodayTrace owner;

    ItemClickListener(TodayTrace trace) {
        owner = trace;
    }

    public final void onClick(View v) {
        int[] winLoc = new int[2];
        v.getLocationInWindow(winLoc);
        // The popup is created on the first click and stored on the trace, so later clicks reuse
        // the same instance.
        if (owner.dataSource == null) {
            owner.dataSource = new TodayHistoryPopup(owner.getContext());
        }
        owner.dataSource.setTitle(((TodayItemView) v).title);
        // The anchor is the label's top-left corner in window coordinates, taken from
        // getLocationInWindow.
        owner.dataSource.showAt(owner, new Point(winLoc[0], winLoc[1]));
    }
}
