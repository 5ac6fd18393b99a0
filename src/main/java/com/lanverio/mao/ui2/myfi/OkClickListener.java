/*
 * OK handler for the registration dialog: it maps selectedPlace to a label, passes the dialog's
 * network and that label to the callback, and then dismisses in every case.
 */
package com.lanverio.mao.ui2.myfi;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
    final MyfiRegiDialog dialog;

    OkClickListener(MyfiRegiDialog dialog) { this.dialog = dialog; }

    @Override
    public final void onClick(View v) {
        if (dialog.callback != null) {
            // Places 1 and 2 send fixed labels that MyfiFragment.addMyfi swaps for string
            // resources, and 3 sends the typed name; any other value registers nothing but still
            // dismisses.
            switch (dialog.selectedPlace) {
                case 1: {
                    dialog.callback.addMyfi(dialog.ssid, dialog.bssid,
                            "\uc9d1");
                    break;
                }

                case 2: {
                    dialog.callback.addMyfi(dialog.ssid, dialog.bssid,
                            "\ud68c\uc0ac/\ud559\uad50");
                    break;
                }

                case 3: {
                    dialog.callback.addMyfi(dialog.ssid, dialog.bssid,
                            dialog.nameEdit.getText().toString());
                    break;
                }

                default: {
                    // nop
                    break;
                }
            } //  end of [switch]
        } // end of [if]
        // dismiss dialog
        dialog.dismiss();
    }

} // end of class [OkClickListener]
