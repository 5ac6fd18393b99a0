/*
 * Stores the inverse of the start dialog's checkbox as the notification option. Checking it sets
 * the option false, which makes DelayedToggleTask skip the start dialog next time.
 */
package com.lanverio.cleanwifi.ui;

import com.lanverio.mao.ui2.UiPrefs;

final class CellularOptionListener implements CheckStateListener {

    final BoostingFragment fragment;

    CellularOptionListener(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckChanged(boolean isChecked) {
        UiPrefs.setNotificationEnabled(!isChecked);
    }
}
