/*
 * Completes the disconnect warning's fade-out. When the 300 ms alpha animation ends, it resets the
 * owner's showing flag and drops its image, and logs in debug builds.
 */
package com.lanverio.mao.overlay;

import android.view.animation.Animation;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

final class WillDisconnectAnimListener implements Animation.AnimationListener {
    final WillDisconnectOverlay owner;
    WillDisconnectAnimListener(WillDisconnectOverlay owner) {
        this.owner = owner;
    }
    @Override
    public void onAnimationStart(Animation animation) { }
    @Override
    public void onAnimationRepeat(Animation animation) { }
    @Override
    public void onAnimationEnd(Animation animation) {
        // Resetting showing here re-arms onEvent, so the next WillDisconnectOverlaySHOW can
        // display the icon again.
        owner.showing = false;
        owner.setImageDrawable(null);

        if (AgentConfig.isDebug()) {
            Logger.logDebug("PROJX", owner.tag, "WillDisconnectOverlay hide");
        }
    }
}
