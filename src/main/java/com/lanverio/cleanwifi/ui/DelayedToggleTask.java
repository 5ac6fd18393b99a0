/*
 * Runnable posted by SwitchCheckListener that carries the requested switch state. Turning boost on
 * while UiPrefs reports notifications enabled shows the start dialog for confirmation; every other
 * case calls applyBoostState at once.
 */
package com.lanverio.cleanwifi.ui;

import android.text.Html;
import android.view.Gravity;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.ui2.UiPrefs;

final class DelayedToggleTask implements Runnable {

    final SwitchCheckListener listener;
    final boolean checked;

    DelayedToggleTask(SwitchCheckListener listener, boolean checked)
    {
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public final void run() {
        if (this.checked && UiPrefs.isNotificationEnabled()) {
            // The start dialog is built once and reused; its action, check and dismiss listeners
            // all act on the same fragment.
            if (this.listener.fragment.startDialog == null) {
                this.listener.fragment.startDialog = new SimpleDialogFragment();
                this.listener.fragment.startDialog.setTitleRes(R.string.auto_boost_with_cellular_use_func);
                this.listener.fragment.startDialog.setSpannedMessage(Html.fromHtml(this.listener.fragment.activity.getString(R.string.amsx_alert_start)));
                this.listener.fragment.startDialog.setMessageGravity(Gravity.LEFT);
                this.listener.fragment.startDialog.setButtonRowHidden(true);
                this.listener.fragment.startDialog.setActionListener(new StartDialogListener(this.listener.fragment));
                this.listener.fragment.startDialog.setCheckListener(new CellularOptionListener(this.listener.fragment));
                this.listener.fragment.startDialog.setDismissListener(new BoostingCancelListener(this.listener.fragment));
            }
            // Reset before each showing, so a dismissal without confirmation makes
            // BoostingCancelListener restore the switch and close the progress dialog.
            this.listener.fragment.startConfirmed = false;
            this.listener.fragment.startDialog.show(this.listener.fragment.getChildFragmentManager(), "DialogStartBoosting");
        } else {
            this.listener.fragment.applyBoostState(this.checked);
        }
    }
}
