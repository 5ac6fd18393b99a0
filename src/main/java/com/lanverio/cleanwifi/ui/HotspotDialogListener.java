/*
 * When the hotspot notice is dismissed, this sets the switch back to the stored AgentPrefs option,
 * re-enables it and closes the progress dialog. userTouching is false by then, so
 * SwitchCheckListener ignores this setChecked.
 */
package com.lanverio.cleanwifi.ui;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;

final class HotspotDialogListener implements OnDialogDismissListener {
    final BoostingFragment fragment;

    HotspotDialogListener(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onDismissed() {
        Logger.logDebug("PROJX", this.fragment.logTag, "updateSwitches");
        if (AgentPrefs.isOptionXC2()) {
            this.fragment.boostSwitch.setChecked(true);
        } else {
            this.fragment.boostSwitch.setChecked(false);
        }
        this.fragment.boostSwitch.setEnabled(true);
        this.fragment.progressDialog.dismiss();
    }

}
