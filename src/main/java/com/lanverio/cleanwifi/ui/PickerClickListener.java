/*
 * Handles the picker's two buttons. Both start hide(); then OK reports the current selectedIndex
 * with anim set to false, and the other button reports a dismissal. The callbacks fire while the
 * slide-out is still running.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;

import com.lanverio.cleanwifi.R;

final class PickerClickListener implements View.OnClickListener {
    final HomeBgPickerPopup popup;

    PickerClickListener(HomeBgPickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        popup.hide();

        if (v.getId() == R.id.dialog_button_o) {
            if (popup.callback != null) {
                popup.callback.onBackgroundSelected(popup.selectedIndex, false);
            }
        } else {
            if (popup.callback != null) {
                popup.callback.onDismissed();
            }
        }
    }
}
