/*
 * Forwards the "don't show again" check box's state changes to
 * SimpleDialogFragment.notifyCheckChanged, which passes them to the registered CheckStateListener,
 * if any.
 */
package com.lanverio.cleanwifi.ui;

import android.widget.CompoundButton;

final class DontShowAgainListener implements CompoundButton.OnCheckedChangeListener {

    final SimpleDialogFragment dialog;

    DontShowAgainListener(SimpleDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.notifyCheckChanged(isChecked);
    }
}
