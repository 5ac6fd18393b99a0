/*
 * Binds an untyped list of DrawerItem objects to inflated drawer rows that show an icon and a
 * count badge. The list is kept by reference, so updateNoticeCount changes the shared items in
 * place and then calls notifyDataSetChanged to redraw.
 */
package com.lanverio.cleanwifi.ui.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;

public final class DrawerListAdapter extends BaseAdapter {
    private final String TAG;
    private ArrayList items;
    private Context context;

    @Override
    public final Object getItem(int position) {
        return this.getDrawerItem(position);
    }

    public DrawerListAdapter(Context context, ArrayList items) {
       this.TAG = "NavDrawerListAdapter@".concat(Integer.toHexString(super.hashCode()));
        this.context = context;
        this.items = items;
    }

    public final int getCount() {
        return this.items.size();
    }

    private DrawerItem getDrawerItem(int position) {
        return (DrawerItem) this.items.get(position);
    }

    /**
     * The title resource id doubles as the row id, so two items with the same title share one id.
     */
    public final long getItemId(int position) {
        return this.getDrawerItem(position).getTitleRes();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A recycled row is reused as it is; only the icon and the badge are set below.
        if (convertView == null) {
            v = View.inflate(this.context, R.layout.drawer_item, null);
        } else {
            v = convertView;
        }

        DrawerItem d = this.getDrawerItem(position);
        ((ImageView) v.findViewById(R.id.icon_iv)).setImageResource(d.getIconRes());
        TextView countTv = (TextView) v.findViewById(R.id.count_tv);
        // 0 is View.VISIBLE and 8 is View.GONE, so a count of 0 or -1 removes the badge instead of
        // showing a number.
        if (d.getCount() > 0) {
            countTv.setVisibility(0);
            countTv.setText(d.getCount() + "");
        } else {
            countTv.setVisibility(8);
        }

        return v;
    }

    public final void updateNoticeCount(int newCount) {
        Logger.logDebug("PROJX", TAG, "showNoticeNewCount " + newCount);
        for (Object item : items) {
            DrawerItem i = (DrawerItem) item;
            // Only the first item with the announcement title is updated; if none matches, nothing
            // changes and no redraw is requested.
            if (i.getTitleRes() == R.string.menu_announcement) {
                i.setCount(newCount);
                this.notifyDataSetChanged();
                break;
            }
        }

    }
}
