/*
 * Acts on switch changes only when they come from a touch, clearing userTouching so later
 * programmatic setChecked calls are ignored. With a hotspot active it shows a notice dialog, built
 * once, whose dismissal restores the stored state. Otherwise it shows progress, schedules a 5000
 * ms fallback dismissal and posts a DelayedToggleTask with the new state.
 */
package com.lanverio.cleanwifi.ui;

import android.widget.CompoundButton;

import com.lanverio.cleanwifi.R;

final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BoostingFragment fragment;

    SwitchCheckListener(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (this.fragment.userTouching) {
            this.fragment.userTouching = false;
            // In this branch the switch keeps showing the new value until the dialog's dismissal
            // resets it from AgentPrefs.
            if (this.fragment.isHotspotEnabled()) {
                if (this.fragment.hotspotDialog == null) {
                    this.fragment.hotspotDialog = new SimpleDialogFragment();
                    this.fragment.hotspotDialog.setTitleRes(R.string.notice);
                    this.fragment.hotspotDialog.setMessageRes(R.string.amsx_not_enable_in_hotspot);
                    this.fragment.hotspotDialog.setButtonVisibility(true, false);
                    this.fragment.hotspotDialog.setButtonRowHidden(true);
                    this.fragment.hotspotDialog.setDontShowAgainVisible(false);
                    this.fragment.hotspotDialog.setDismissListener(new HotspotDialogListener(this.fragment));
                }
                this.fragment.hotspotDialog.show(this.fragment.getChildFragmentManager(), "dialogHotspot");
            } else {
                this.fragment.progressDialog.show();
                this.fragment.taskRunner.postDelayed(new DismissProgressTask(this.fragment), 5000L);
                this.fragment.taskRunner.post( new DelayedToggleTask(this, isChecked));
            }
        }
    }
}
