/*
 * Click listener for the popup's close button; it dismisses the TodayHistoryPopup only if it is
 * still showing.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;

final class PopupCloseListener implements View.OnClickListener {

    final TodayHistoryPopup popup;

    PopupCloseListener(TodayHistoryPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        this.popup.dismissIfShowing();
    }
}
