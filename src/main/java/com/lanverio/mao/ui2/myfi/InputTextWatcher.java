/*
 * Watches the dialog's name field and, only while the custom-name option (selectedPlace 3) is
 * active, enables the OK button once the text holds any non-space character.
 */
package com.lanverio.mao.ui2.myfi;

import android.text.Editable;
import android.text.TextWatcher;

final class InputTextWatcher implements TextWatcher {
    final MyfiRegiDialog dialog;

    InputTextWatcher(MyfiRegiDialog dialog) { this.dialog = dialog; }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // check empty
        if (dialog.selectedPlace == 3) {
            // Spaces are stripped first, so input such as three spaces counts as empty and keeps
            // OK disabled.
            String val = s.toString().replace(" ", "");
            if (val.equals("")) {
                dialog.okButton.setEnabled(false);
            } else {
                dialog.okButton.setEnabled(true);
            } // end of [else]
        } // end of [if]
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

} // end of class [InputTextWatcher]
