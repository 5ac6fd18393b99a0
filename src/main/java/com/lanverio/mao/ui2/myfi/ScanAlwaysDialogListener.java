/*
 * Handles the scan-always dialog buttons: it marks the dialog as handled, then either asks the
 * system to enable scan-always mode or resyncs the switch.
 */
package com.lanverio.mao.ui2.myfi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.lanverio.cleanwifi.ui.DialogActionListener;

final class ScanAlwaysDialogListener implements DialogActionListener {
    final MyfiFragment fragment;

    ScanAlwaysDialogListener(MyfiFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onAction(int which){
        fragment.scanAlwaysHandled = true;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent enableAlwaysIntent = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
            // Request code 200 is matched in MyfiFragment.onActivityResult, which applies the
            // result and resyncs the switch.
            fragment.startActivityForResult(enableAlwaysIntent, 200);
        } else {
            fragment.updateSwitches();
        }
    }

} // end of class [ScanAlwaysDialogListener]
