/*
 * Per-child click handler that forwards the tap, its row view and the row position to the list
 * view's pair listener, and does nothing if none is set.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final MyfiListAdapter2 outer;

    final View rowView;
    final int position;

    ItemClickListener(MyfiListAdapter2 outer, View rowView, int position) {
        this.outer = outer;

        this.rowView = rowView;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (outer.listView.listener != null) {
            outer.listView.listener.onViewsPaired(rowView, v, position);
        } // end of if
    }

} // end of class [ItemClickListener]
