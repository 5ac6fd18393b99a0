/*
 * Shows a sliding disconnect-warning icon when WillDisconnectOverlaySHOW arrives. onEvent marks it
 * shown, posts the show task and schedules the fade-out 2000 ms later. If any other event reaches
 * onOtherEvent first, the pending fade is cancelled and a fresh hide task is posted. The scheduler
 * must be set before events arrive, since it is used unchecked.
 */
package com.lanverio.mao.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.log.Logger;

public class WillDisconnectOverlay extends ImageView implements Overlay {
    final String tag = "WillDisconnectOverlay@" + Integer.toHexString(hashCode());
    private boolean enabled = true;
    private TaskScheduler scheduler;

    /**
     * Stays true from an accepted SHOW until the fade listener or hide task resets it. While it is
     * set, further SHOW events do nothing.
     */
    boolean showing = false;
    Drawable icon;
    Animation fadeOutAnimation;
    Animation slideInAnimation;

    private NamedRunnable showTask = new WillDisconnectShowTask(this);
    private NamedRunnable fadeOutTask = new WillDisconnectFadeOutTask(this);

    public WillDisconnectOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = context.getResources();
        icon = resources.getDrawable(R.drawable.overlay_disconnect_wifi);

        int minHeight = icon.getMinimumHeight();
        // Half the icon's minimum height, rounded down, becomes the top padding. For example, 33
        // px gives 16, and zero or negative stays unchanged.
        minHeight = minHeight > 0 ? minHeight * 50/100 : minHeight;

        setPadding(0, minHeight, 0, 0);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setAnimationListener(new WillDisconnectAnimListener(this));

        // Starts one full view width to the right and slides to its normal position, with no
        // vertical movement.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        slideInAnimation.setDuration(700);
        slideInAnimation.setInterpolator(new DecelerateInterpolator(1.9f));

        refreshEnabled();
    }

    @Override
    public void setScheduler(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public boolean refreshEnabled() {
        // Stores the preference in enabled, which onEvent reads. Call this again after the
        // preference changes.
        return enabled = AgentPrefs.isOptionX101();
    }

    @Override
    public void onEvent(String event) {
        if (enabled && !showing && event.equals("WillDisconnectOverlaySHOW")) {
            if (AgentConfig.isDebug()) {
                Logger.logDebug("PROJX", tag, "WillDisconnectOverlay show");
            }

            showing = true;

            scheduler.post(showTask);
            // The 2000 ms delay covers the 700 ms slide-in plus about 1.3 s of full visibility
            // before the 300 ms fade.
            scheduler.postDelayed(fadeOutTask, 2000);
        }
    }

    @Override
    public void onOtherEvent(String event) {
        if (showing && !event.equals("WillDisconnectOverlaySHOW")) {
            if (AgentConfig.isDebug()) {
                Logger.logDebug("PROJX", tag, "WillDisconnectOverlay hide");
            }

            // Cancel the timed fade first, otherwise it could start a fade-out on the already
            // hidden view.
            scheduler.remove(fadeOutTask);
            final WillDisconnectHideTask hideTask = new WillDisconnectHideTask(this);
            scheduler.post(hideTask);
        }
    }
}
