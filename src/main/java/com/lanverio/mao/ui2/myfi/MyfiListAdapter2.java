/*
 * Adapter wrapper that, for each row the wrapped adapter builds, attaches a new ItemClickListener
 * to every child matching one of the list view's ids.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

final class MyfiListAdapter2 extends ListAdapterWrapper {
    final MyfiListView listView;

    MyfiListAdapter2(MyfiListView listView, ListAdapter baseAdapter) {
        super(baseAdapter);

        this.listView = listView;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        View v = wrappedAdapter.getView(position, contentView, parent);
        // Rows are returned untouched when no ids are set or the wrapped adapter gave no view, and
        // ids missing from a row are skipped.
        if (listView.ids != null == false || v == null) {
            return v;
        } // end of [if]

        for (int id : listView.ids) {
            View vv = v.findViewById(id);
            if (vv == null) {
                continue;
            } // end of if

            vv = vv.findViewById(id);
            vv.setOnClickListener(new ItemClickListener(this, v, position));
        }

        return v;
    }

} // end of class [MyfiListAdapter2]
