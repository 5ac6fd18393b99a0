/*
 * Forwards clicks from the dialog's buttons to SimpleDialogFragment.onButtonClick, which picks
 * positive or negative by view id.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;

final class DialogClickListener implements View.OnClickListener {

    final SimpleDialogFragment dialog;

    DialogClickListener(SimpleDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.onButtonClick(v);
    }
}
