/*
 * Ends the auto-connect overlay's fade-out. Once the 300 ms alpha animation finishes, it clears
 * the owner's showing flag and its image, and logs in debug builds.
 */
package com.lanverio.mao.overlay;

import android.view.animation.Animation;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

final class AutoConnectAnimListener implements Animation.AnimationListener {
	final AutoConnectOverlay owner;
	AutoConnectAnimListener(AutoConnectOverlay owner) {
		this.owner = owner;
	}
	@Override
	public void onAnimationStart(Animation animation) { }
	@Override
	public void onAnimationRepeat(Animation animation) { }
	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing showing here is what lets onEvent accept the next SHOW after the timed fade
		// path.
		owner.showing = false;
		owner.setImageDrawable(null);

		if (AgentConfig.isDebug()) {
			Logger.logDebug("PROJX", owner.tag, "AutoConnectedOverlay hide");
		}
	}
}
