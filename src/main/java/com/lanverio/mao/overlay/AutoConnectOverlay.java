/*
 * Shows a sliding auto-connect icon when its own SHOW event arrives. onEvent sets showing, posts
 * the show task and queues a fade-out 2000 ms later. A different event arriving while the icon is
 * shown cancels that fade and posts an immediate hide. setScheduler must run before an event
 * passes the checks, because scheduler is used without a null check.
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

public class AutoConnectOverlay extends ImageView implements Overlay {
	final String tag = "AutoConnectedOverlay@" + Integer.toHexString(hashCode());
	private boolean enabled = true;
	private TaskScheduler scheduler;

	/**
	 * Set from an accepted SHOW until the fade listener or the hide task clears it, so repeated
	 * SHOW events are ignored in between.
	 */
	boolean showing = false;
	Drawable icon;
	Animation fadeOutAnimation;
	Animation slideInAnimation;

	private NamedRunnable showTask = new AutoConnectShowTask(this);
	private NamedRunnable fadeOutTask = new AutoConnectFadeOutTask(this);

	public AutoConnectOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = context.getResources();
		icon = resources.getDrawable(R.drawable.overlay_autoconn);

		int minHeight = icon.getMinimumHeight();
		// The top padding is half the icon's minimum height in integer math. For example, 41 px
		// gives 41*50/100 = 20. A zero or negative height is left unchanged.
		minHeight = minHeight > 0 ? minHeight * 50/100 : minHeight;

		setPadding(0, minHeight, 0, 0);

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(300);
		fadeOutAnimation.setAnimationListener(new AutoConnectAnimListener(this));

		// Moves from one view width to the right (x offset 1.0 of self) back to its laid-out
		// place, with no vertical motion.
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
		// Caches the preference in enabled, so a preference change has no effect until this is
		// called again.
		return enabled = AgentPrefs.isOptionX114();
	}

	@Override
	public void onEvent(String event) {
		if (enabled && !showing && event.equals("AutoConnectedOverlaySHOW")) {
			if (AgentConfig.isDebug()) {
				Logger.logDebug("PROJX", tag, event);
			}

			showing = true;

			scheduler.post(showTask);
			// Because the fade is posted 2000 ms after the show, the icon stays visible for
			// roughly 1.3 s after its 700 ms slide-in.
			scheduler.postDelayed(fadeOutTask, 2000);
		}
	}

	@Override
	public void onOtherEvent(String event) {
		if (showing && !event.equals("AutoConnectedOverlaySHOW")) {
			if (AgentConfig.isDebug()) {
				Logger.logDebug("PROJX", tag, "AutoConnectedOverlay show");
			}

			// Dropping the pending fade stops it from starting an animation on the view after it
			// has been hidden.
			scheduler.remove(fadeOutTask);
			final AutoConnectHideTask hideTask = new AutoConnectHideTask(this);
			scheduler.post(hideTask);
		}
	}
}
