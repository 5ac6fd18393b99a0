/*
 * Holds a row view so the fragment can later revert the row last opened for removal.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;

final class ItemViewHolder {
    final MyfiFragment fragment;

    View view;

    ItemViewHolder(MyfiFragment fragment, View view) {
        this.fragment = fragment;

        this.view = view;
    }

} // end of class [ItemViewHolder]
