/*
 * Finishes a boosted overlay's animation by hiding the overlay and dropping its image, with a
 * debug log; the repeat and start callbacks do nothing.
 */
package com.lanverio.mao.overlay;

import android.view.animation.Animation;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

// Overlay가 잠시 보이고 천천히 사라져야할 때 쓰이는 애니매이션 리스너
final class HideAnimationListener implements Animation.AnimationListener {

    final BoostedOverlay overlay;

    HideAnimationListener(BoostedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        BoostedOverlay.hide(overlay);
        // Clearing the drawable after hiding drops the view's reference to the image, so a later
        // show has to set one again.
        overlay.setImageDrawable(null);

        if (AgentConfig.isDebug())
            Logger.logDebug("PROJX", overlay.tag, "BoostingOverlay hide");
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
