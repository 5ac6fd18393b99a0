package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverio.cleanwifi.BoostingActivity;
import com.lanverio.cleanwifi.MaxWifiActivity;
import com.lanverio.cleanwifi.MyFiActivity;
import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.SettingAboutActivity;
import com.lanverio.cleanwifi.SettingEtcActivity;
import com.lanverio.cleanwifi.SettingNotificationActivity;
import com.lanverio.mao.log.Logger;

/**
 * Setting page: the setting_item_titles list. A row opens the screen its title names; the slow
 * Wi-Fi row opens the policy dialog, and a new choice refreshes the row's subtitle.
 */
public final class SettingFragment extends Fragment implements AdapterView.OnItemClickListener, OnPolicySelectedListener {
    final String tag = "SettingFragment@" + Integer.toHexString(hashCode());

    Activity activity;

    private ListView listView;
    private SettingListAdapter adapter;
    private SlowWifiDialog slowWifiDialog;

    public SettingFragment() {
        super();
    }

    @Override
    public final void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_setting, container, false);
        ((TextView) v.findViewById(R.id.page_top_tv)).setText(R.string.menu_setting);
        listView = (ListView) v.findViewById(R.id.listView);
        adapter = new SettingListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Settings changed on the opened screens show when the page comes back.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The row id is the title's string resource id.
            switch ((int) id) {
            case R.string.wi_fi_max:
                startActivity(new Intent(activity, MaxWifiActivity.class));
                break;
            case R.string.setting_decision_slowwifi_title:
                if (slowWifiDialog == null) {
                    slowWifiDialog = new SlowWifiDialog();
                    slowWifiDialog.setListener(this);
                }
                if (!slowWifiDialog.isAdded()) {
                    slowWifiDialog.show(getChildFragmentManager(), "DialogSlowWifi");
                }
                break;
            case R.string.auto_boost_setting_title:
                startActivity(new Intent(activity, BoostingActivity.class));
                break;
            case R.string.setting_myfi:
                startActivity(new Intent(activity, MyFiActivity.class));
                break;
            case R.string.setting_notifications:
                startActivity(new Intent(activity, SettingNotificationActivity.class));
                break;
            case R.string.setting_etc:
                startActivity(new Intent(activity, SettingEtcActivity.class));
                break;
            case R.string.setting_about:
                startActivity(new Intent(activity, SettingAboutActivity.class));
                break;
            default:
                break;
            }
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", tag, t);
        }
    }

    @Override
    public final void onOptionSelected(int selected) {
        adapter.notifyDataSetChanged();
    }
}
