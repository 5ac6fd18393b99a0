/*
 * Shows the auto-disconnect introduction dialog with a close button and a Wi-Fi switch. onAttach
 * caches the activity and the WifiManager before onCreateDialog builds the view. onStart then
 * syncs the switch to the real Wi-Fi state each time the dialog starts. Switch changes go through
 * WifiSwitchListener to the WifiManager, and the close button clears the pending tutorial flag.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.ui2.UiPrefs;

public final class DisconnDialogFragment extends DialogFragment implements View.OnClickListener {

    final String tag = "DialogFirstDisconn@" + Integer.toHexString(this.hashCode());

    private Activity activity;
    private Switch wifiSwitch;
    private View switchBlock;
    private CompoundButton.OnCheckedChangeListener switchListener = new WifiSwitchListener(this);
    WifiManager wifiManager;

    @Override
    public final void onAttach(Activity activity) {
        this.activity = activity;
        // Cached here because onStart and WifiSwitchListener both read it.
        this.wifiManager = (WifiManager)this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        super.onAttach(activity);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(this.activity, R.layout.dialog_disconn_onstart, null);
        ((TextView)view.findViewById(R.id.dialog_title)).setText(R.string.auto_disconn_title_onstart);
        TextView desc = (TextView)view.findViewById(R.id.dialog_simple_message);
        // Html.fromHtml renders the markup inside the string resource.
        desc.setText(Html.fromHtml(this.getString(R.string.auto_disconn_desc_onstart)));
        desc.setGravity(Gravity.CENTER_HORIZONTAL);
        ((Button)view.findViewById(R.id.dialog_button_ok)).setText(R.string.close);
        ((Button)view.findViewById(R.id.dialog_button_ok)).setOnClickListener(this);
        ((Button)view.findViewById(R.id.dialog_button_cancel)).setVisibility(View.GONE);
        // The listener is attached here, before onStart sets the checked state. When that
        // setChecked changes the state, it also reaches the listener, which calls setWifiEnabled
        // with the value just read.
        this.wifiSwitch = (Switch)view.findViewById(R.id.wifi_switch);
        this.wifiSwitch.setOnCheckedChangeListener(this.switchListener);
        this.switchBlock = view.findViewById(R.id.wifi_switch_block);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setView(view);
        
        return builder.create();
    }
    
    @Override
    public final void onStart() {
        this.wifiSwitch.setChecked(this.wifiManager.isWifiEnabled());
        // The block under the switch shows only while Wi-Fi is off.
        this.switchBlock.setVisibility(this.wifiManager.isWifiEnabled() ? View.GONE : View.VISIBLE);
        super.onStart();
    }

    @Override
    public final void onClick(View view) {
        try {
            // The flag is cleared before dismiss, and a failure in either call is logged instead
            // of thrown.
            UiPrefs.clearTutorialPending();
            this.dismiss();
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", this.tag, t);
        }
    }
}
