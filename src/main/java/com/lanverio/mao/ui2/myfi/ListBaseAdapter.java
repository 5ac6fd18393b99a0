package com.lanverio.mao.ui2.myfi;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over a plain list of rows. Subclasses supply getItem and getView; the row id is the
 * position.
 */
public abstract class ListBaseAdapter extends BaseAdapter {

    protected final ArrayList<Object> items = new ArrayList<Object>();

    public ListBaseAdapter(Context context) {
        super();
    }

    /**
     * Empties the list and tells the observers, so a list view never sees the old count.
     */
    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with the given groups; the caller notifies.
     */
    public final void setGroups(ArrayList<MyfiWifiGroup> groups) {
        items.clear();
        items.addAll(groups);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
