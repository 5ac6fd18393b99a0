/*
 * Callback run by SimpleDialogFragment after its dialog has been dismissed.
 */
package com.lanverio.cleanwifi.ui;

public interface OnDialogDismissListener {
    void onDismissed();
}
