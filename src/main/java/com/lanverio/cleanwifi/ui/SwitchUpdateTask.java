/*
 * Named task posted on each onStart that sets the switch to the stored AgentPrefs option, enables
 * it and closes the progress dialog. userTouching is false at that point, so SwitchCheckListener
 * ignores the resulting change.
 */
package com.lanverio.cleanwifi.ui;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.Logger;

final class SwitchUpdateTask extends NamedRunnable {

    final BoostingFragment fragment;

    SwitchUpdateTask(BoostingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    protected final void execute() {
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
