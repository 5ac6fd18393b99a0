package com.lanverio.cleanwifi.ui;

import android.widget.CompoundButton;

import com.lanverio.mao.agent.AgentPrefs;

/**
 * Applies a change of the ANS box that differs from the stored option, that is a change made by
 * the user. updateSwitches sets the box to the stored option, which is left alone here.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final HomeFragment home;

	CheckedChangeListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked != AgentPrefs.isOptionXC1()) {
			home.setAnsEnabled(isChecked);
		}
	}
}
