/*
 * Toggles the overlay's boost flag on each click, swaps the button icon to match the new state,
 * and sends the new flag to the agent as a BOOST_DOWNLOAD status message.
 */
package com.lanverio.mao.service;

import android.view.View;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.log.Logger;

final class BoostClickListener implements View.OnClickListener {
	final OverlayBoostView overlay;
	
	BoostClickListener(OverlayBoostView overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onClick(View view) {
		// The flag is flipped first so that the icon and the message below both use the new value;
		// two clicks bring it back to where it started.
		this.overlay.boosted = !overlay.boosted;
		Logger.logDebug("PROJX", overlay.tag, "boost = " + this.overlay.boosted);
		if (this.overlay.boosted) {
			this.overlay.boostButton.setBackgroundResource(R.drawable.ic_boost_active);
		} else {
			this.overlay.boostButton.setBackgroundResource(R.drawable.ic_boost_default);
		}

		StatusMessage message = new StatusMessage(MessageType.BOOST_DOWNLOAD);
		message.putBoolean(DataKey.BOOST_DOWNLOAD, this.overlay.boosted);
		this.overlay.agentClient.onUpdate(message, 0, 0x8000);
	}
}
