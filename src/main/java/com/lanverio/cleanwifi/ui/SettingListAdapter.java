/*
 * Adapter for the settings list, whose rows come from two resource arrays, title string ids and
 * icon drawable ids, read once in the constructor. The title array sets the row count and each
 * row's item id. getView binds the title, an optional icon, a divider hidden on the last row, and
 * for the slow-WiFi row a subtitle chosen by a stored preference index. A per-row enabled flag
 * feeds both isEnabled and the enabled look of the row's views.
 */
package com.lanverio.cleanwifi.ui;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;

final class SettingListAdapter extends BaseAdapter {

    final SettingFragment fragment;
    private int[] titleResIds;
    private int[] iconResIds;
    private boolean[] enabledFlags;

    public SettingListAdapter(SettingFragment fragment) {
        this.fragment = fragment;
        TypedArray titleIds = fragment.activity.getResources().obtainTypedArray(R.array.setting_item_titles);
        TypedArray icons = fragment.activity.getResources().obtainTypedArray(R.array.setting_item_icons);
        titleResIds = new int[titleIds.length()];
        iconResIds = new int[titleIds.length()];
        enabledFlags = new boolean[titleIds.length()];
        for (int i = 0; i < titleIds.length(); i++) {
            titleResIds[i] = titleIds.getResourceId(i, 0);
            enabledFlags[i] = true;
            // The icon array may be shorter than the title array; rows past its end get 0, meaning
            // no icon. For example, 5 titles and 3 icons leave rows 3 and 4 at 0.
            if (icons.length() > i)
                iconResIds[i] = icons.getResourceId(i, 0);
            else
                iconResIds[i] = 0;
        }
        // TypedArrays must be recycled after use; the ids are already copied into plain arrays by
        // this point.
        titleIds.recycle();
        icons.recycle();
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Object getItem(int i) {
        return fragment.activity.getString(titleResIds[i]);
    }

    @Override
    public long getItemId(int i) {
        return titleResIds[i];
    }

    @Override
    public boolean isEnabled(int position) {
        return enabledFlags[position];
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SettingViewHolder holder;
        if (view == null) {
            view = View.inflate(fragment.activity, R.layout.list_item_setting, null);
            holder = new SettingViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title_tv);
            holder.subView = (TextView) view.findViewById(R.id.sub_tv);
            holder.iconView = (ImageView) view.findViewById(R.id.icon_iv);
            view.setTag(holder);
        } else {
            holder = (SettingViewHolder) view.getTag();
        }
        holder.titleView.setText(titleResIds[i]);
        // Only positive ids are applied, so rows holding 0 skip setting an image.
        if (iconResIds[i] > 0)
            holder.iconView.setImageResource(iconResIds[i]);

        // The divider is explicitly hidden on the last row and shown on every other row, because a
        // recycled view may arrive in either state.
        if (i == getCount() - 1) {
            view.findViewById(R.id.setting_divider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.setting_divider).setVisibility(View.VISIBLE);
        }
        // Every flag is set back to true on each bind, so isEnabled returns the value last written
        // here.
        enabledFlags[i] = true;
        if (titleResIds[i] == R.string.setting_decision_slowwifi_title) {
            holder.subView.setVisibility(View.VISIBLE);
            // The stored index selects an entry of slow_wifi_names; for example, index 1 shows the
            // array's second name.
            int selectedItem = AgentPrefs.getCodeX1102();
            TypedArray slowWifiNames = fragment.activity.getResources().obtainTypedArray(R.array.slow_wifi_names);
            holder.subView.setText(slowWifiNames.getString(selectedItem));
            slowWifiNames.recycle();
        } else {
            holder.subView.setVisibility(View.GONE);
        }

        holder.titleView.setEnabled(enabledFlags[i]);
        holder.subView.setEnabled(enabledFlags[i]);
        // A false flag would show the icon at half opacity.
        holder.iconView.setAlpha(enabledFlags[i] ? 1.0f : 0.5f);
        return view;
    }
}
