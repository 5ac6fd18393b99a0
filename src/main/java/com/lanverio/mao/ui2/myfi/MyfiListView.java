/*
 * A ListView that holds a ViewPairListener and a set of view ids, and wraps every adapter it is
 * given in a MyfiListAdapter2 built from this list and that adapter.
 */
package com.lanverio.mao.ui2.myfi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MyfiListView extends ListView {
    ViewPairListener listener;
    int[] ids = null;

    public MyfiListView(Context context) {
        super(context);
    }

    public MyfiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyfiListView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
    }

    /**
     * Replaces both earlier values; calling it with no ids stores an empty array.
     */
    public final void setSelectionListener(ViewPairListener listener, int... ids) {
        this.listener = listener;
        this.ids = ids;
    }

    // overriding default adapter functionality.
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The superclass receives only the wrapper and never the passed adapter directly.
        super.setAdapter(new MyfiListAdapter2(this, adapter));
    }
}
