/*
 * Handles dismissal of the boost start dialog. Unless the user confirmed the start, it unchecks
 * and re-enables the boost switch and closes the progress dialog.
 */
package com.lanverio.cleanwifi.ui;

final class BoostingCancelListener implements OnDialogDismissListener {

    final BoostingFragment fragment;

    BoostingCancelListener(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onDismissed() {
        if (!this.fragment.startConfirmed) {
            this.fragment.boostSwitch.setChecked(false);
            this.fragment.boostSwitch.setEnabled(true);
            this.fragment.progressDialog.dismiss();
        }
    }

}
