package com.lanverio.cleanwifi.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;

import com.lanverio.cleanwifi.R;

/**
 * Shows the license text (string license_text) with a single OK button.
 */
public final class LicenseDialogFragment extends SimpleDialogFragment {

    public LicenseDialogFragment() {
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.setTitleRes(R.string.license);
        this.setMessageRes(R.string.license_text);
        this.setMessageGravity(Gravity.LEFT);
        this.setButtonVisibility(false, false);
        this.setDontShowAgainVisible(false);
        return dialog;
    }
}
