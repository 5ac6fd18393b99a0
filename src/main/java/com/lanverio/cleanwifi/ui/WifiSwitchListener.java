/*
 * Passes each check change of the dialog's Wi-Fi switch to WifiManager.setWifiEnabled, including a
 * change made by setChecked in the dialog's onStart.
 */
package com.lanverio.cleanwifi.ui;

import android.widget.CompoundButton;

import com.lanverio.mao.log.Logger;

final class WifiSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final DisconnDialogFragment dialog;

    WifiSwitchListener(DisconnDialogFragment owner) {
        this.dialog = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.logDebug("PROJX", this.dialog.tag, "onCheckedChanged");
        // The switch state becomes the requested Wi-Fi state directly: checked turns Wi-Fi on and
        // unchecked turns it off.
        this.dialog.wifiManager.setWifiEnabled(isChecked);
    }
}
