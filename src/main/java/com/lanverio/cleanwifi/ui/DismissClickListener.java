/*
 * Handles the slow-Wi-Fi dialog's cancel button. It closes the dialog without saving the selection
 * or notifying the listener.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final SlowWifiDialog dialog;

    DismissClickListener(SlowWifiDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
