/*
 * Binds MyfiWifiGroup items to rows of R.layout.myfi_list_item. Row 0 picks its icon, buttons and
 * debug text from its group's status, while every other row shows its label and SSID with the off
 * icon, a remove button and a half-white background. Drawables are loaded once in the constructor
 * and shared by all rows, and each row's child views are cached in a ViewHolder kept as the row's
 * tag.
 */
package com.lanverio.mao.ui2.myfi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.BuildType;

/**
 * myfi list에 들어갈 item normal layout과 remove layout, holder 생성.
 */
public final class MyfiListAdapter extends ListBaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Loaded once and shared by every row; a row's icon depends on its position and, for row 0, on
     * its status.
     */
    private Drawable iconOn, iconOff, iconWifi, iconCellular, iconCellularNo;

    /**
     * Caches a row's child views so a recycled row is rebound without repeating findViewById.
     */
    private static class ViewHolder {

        LinearLayout itemView;
        ImageView icon;
        RelativeLayout regiButton;
        RelativeLayout removeButton;
        LinearLayout removeConfirmView;
        TextView current0Text;
        TextView current1Text;
        TextView current2Text;
        TextView bssidText;

    }

    /**
     * Returns the same MyfiWifiGroup as getGroup.
     */
    @Override
    public final Object getItem(int position) {
        return getGroup(position);
    }

    /**
     * 생성자
     *
     * @param context context
     */
    @TargetApi(21)
    public MyfiListAdapter(Context context) {
        super(context);

        this.context = context;
        // getDrawable(id, theme) exists from API 21; older devices use the one-argument overload,
        // and @TargetApi lets lint accept the newer call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconOn = context.getResources().getDrawable(R.drawable.myfi_on, null);
            iconOff = context.getResources().getDrawable(R.drawable.myfi_disable, null);
            iconWifi = context.getResources().getDrawable(R.drawable.myfi_wifi, null);
            iconCellular = context.getResources().getDrawable(R.drawable.myfi_cellular, null);
            iconCellularNo = context.getResources().getDrawable(R.drawable.myfi_cellular_no, null);
        } else {
            iconOn = context.getResources().getDrawable(R.drawable.myfi_on);
            iconOff = context.getResources().getDrawable(R.drawable.myfi_disable);
            iconWifi = context.getResources().getDrawable(R.drawable.myfi_wifi);
            iconCellular = context.getResources().getDrawable(R.drawable.myfi_cellular);
            iconCellularNo = context.getResources().getDrawable(R.drawable.myfi_cellular_no);
        }
    }

    /**
     * 해당 위치의 wifi 그룹 반환
     *
     * @param id index
     * @return wifigroup
     */
    public final MyfiWifiGroup getGroup(int id) {
        // items comes from ListBaseAdapter; an element that is not a MyfiWifiGroup makes this cast
        // throw ClassCastException.
        return (MyfiWifiGroup)items.get(id);
    }

    /**
     * 해당 item normal view와 remove view를 holder에 저장한 것으로 반환
     *
     * @param position item index
     * @param convertView 재사용할 수 없다면 뷰 생성, 재사용이 가능하다면 생성되어 있던 뷰 사용
     * @param parent parent view
     * @return 리스트 item view
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated with attachToRoot false, since the list attaches rows itself, and
        // its holder is stored as the tag; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.myfi_list_item, parent, false);

            holder.itemView = (LinearLayout) convertView.findViewById(R.id.myfiItemView);
            holder.icon = (ImageView) convertView.findViewById(R.id.myfiCurrentWifiIV);
            holder.regiButton = (RelativeLayout) convertView.findViewById(R.id.myfiRegiBtn);
            holder.removeButton = (RelativeLayout) convertView.findViewById(R.id.myfiRemoveBtn);
            holder.removeConfirmView = (LinearLayout) convertView.findViewById(R.id.myfiRemoveConfirmView);
            holder.current0Text = (TextView) convertView.findViewById(R.id.myfiCurrent0TV);
            holder.current1Text = (TextView) convertView.findViewById(R.id.myfiCurrent1TV);
            holder.current2Text = (TextView) convertView.findViewById(R.id.myfiCurrent2TV);
            holder.bssidText = (TextView) convertView.findViewById(R.id.myfiBssidTV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyfiWifiGroup group = getGroup(position);

        // Commercial builds hide the debug text; the only place that makes it visible again is
        // status 4 on row 0, which runs after this.
        if(AgentConfig.getBuildType() == BuildType.COMMERCIAL) {
            holder.bssidText.setVisibility(View.GONE);
        }

        // A null group leaves the row exactly as inflated or recycled.
        if (group != null) {
            // Recycled rows keep whatever the last bound row set, so each branch resets the
            // visibilities it relies on; current2Text's visibility is not set in this branch and
            // keeps its earlier value.
            if (position == 0) {
                holder.removeConfirmView.setVisibility(View.GONE);

                holder.current0Text.setVisibility(View.VISIBLE);
                holder.current1Text.setText(group.getLabel());
                holder.current2Text.setText(group.getSsid());

                holder.itemView.setBackgroundResource(R.color.white);

                // getStatus reads only the first entry, and an empty group reports 0, so it shows
                // as case 0 with empty label and SSID and the text "debug: 0 bssid". Status values
                // outside 0 to 4 leave the icon, buttons and texts as they were.
                switch (group.getStatus()) {

                    // Status 0 shows the label, the on icon and the remove button, with the entry
                    // count in the debug text, e.g. "debug: 3 bssid" for three entries.
                    case 0:
                        holder.current2Text.setText(group.getSsid());
                        String debugInfo = "debug: " + group.getCount() + " bssid";
                        holder.bssidText.setText(debugInfo);
                        holder.current1Text.setVisibility(View.VISIBLE);
                        holder.icon.setImageDrawable(iconOn);
                        holder.regiButton.setVisibility(View.GONE);
                        holder.removeButton.setVisibility(View.VISIBLE);

                        break;

                    // Statuses 1 to 4 hide the label; only status 1 shows the register button.
                    case 1:

                        holder.current1Text.setVisibility(View.GONE);
                        holder.bssidText.setText("debug: Not registed yet");
                        holder.icon.setImageDrawable(iconWifi);
                        holder.regiButton.setVisibility(View.VISIBLE);
                        holder.removeButton.setVisibility(View.GONE);

                        break;

                    case 2:

                        holder.current1Text.setVisibility(View.GONE);
                        holder.bssidText.setText("debug: Cellular");
                        holder.icon.setImageDrawable(iconCellular);
                        holder.regiButton.setVisibility(View.GONE);
                        holder.removeButton.setVisibility(View.GONE);

                        break;

                    case 3:

                        holder.current1Text.setVisibility(View.GONE);
                        holder.bssidText.setText("debug: Unknown");
                        holder.icon.setImageDrawable(iconCellularNo);
                        holder.regiButton.setVisibility(View.GONE);
                        holder.removeButton.setVisibility(View.GONE);

                        break;

                    case 4:

                        holder.current1Text.setVisibility(View.GONE);
                        holder.bssidText.setVisibility(View.VISIBLE);
                        holder.bssidText.setText(R.string.myfi_wifi_not_available);
                        holder.icon.setImageDrawable(iconWifi);
                        holder.regiButton.setVisibility(View.GONE);
                        holder.removeButton.setVisibility(View.GONE);

                        break;

                }
            } else {
                // Every other row is set up in full here whatever its status, so a view recycled
                // from row 0 loses that row's layout.
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.removeConfirmView.setVisibility(View.GONE);
                holder.icon.setImageDrawable(iconOff);
                holder.regiButton.setVisibility(View.GONE);
                holder.current0Text.setVisibility(View.GONE);
                holder.current1Text.setVisibility(View.VISIBLE);
                holder.current2Text.setVisibility(View.VISIBLE);
                holder.current1Text.setText(group.getLabel());
                holder.current2Text.setText(group.getSsid());
                String debugInfo = "debug: " + group.getCount() + " bssid";
                holder.bssidText.setText(debugInfo);
                holder.itemView.setBackgroundResource(R.color.white_50);

            }
        }

        return convertView;
    }



}
