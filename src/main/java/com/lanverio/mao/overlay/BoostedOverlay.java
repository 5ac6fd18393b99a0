/*
 * Shows a sliding boost icon on its SHOW event and, with no timer, waits for a HIDE event before
 * posting hideTask. The showing flag decides which event counts: SHOW only while false, HIDE only
 * while true. Any other event while showing posts a task that clears the image. The static hide
 * and resetAnimation set showing back to false.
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

public class BoostedOverlay extends ImageView implements Overlay {
	final String tag = "BoostingOverlay@" + Integer.toHexString(hashCode());
	private boolean enabled = true;
	private TaskScheduler scheduler;

	boolean showing = false;
	Drawable icon;
	Animation slideInAnimation;
	Animation fadeOutAnimation;

	private NamedRunnable showTask = new StartAnimationTask(this);
	private NamedRunnable hideTask = new ReplayAnimationTask(this);

	public BoostedOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = context.getResources();
		icon = resources.getDrawable(R.drawable.overlay_proxy_boost);

		int minHeight = icon.getMinimumHeight();
		// Top padding is half the icon's minimum height, so 60 px gives 30. A non-positive value
		// stays as it is.
		minHeight = minHeight > 0 ? minHeight * 50/100 : minHeight;

		setPadding(0, minHeight, 0, 0);

		// Slides in horizontally from one view width to the right, over 300 ms with deceleration.
		slideInAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		slideInAnimation.setDuration(300);
		slideInAnimation.setInterpolator(new DecelerateInterpolator(1.9f));

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		// The fade is a short 200 ms, and what happens when it ends is left to its listener.
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.setAnimationListener(new HideAnimationListener(this));

		refreshEnabled();
	}

	/**
	 * Called when the fade-out ends; SHOW events are allowed again.
	 */
	static void hide(BoostedOverlay overlay) {
		overlay.showing = false;
	}

	/**
	 * Rewinds both animations and re-allows SHOW.
	 */
	final void resetAnimation() {
		slideInAnimation.reset();
		fadeOutAnimation.reset();
		showing = false;
	}

	@Override
	public void setScheduler(TaskScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public boolean refreshEnabled() {
		return enabled = AgentPrefs.isOptionX102();
	}

	@Override
	public void onEvent(String event) {
		// While disabled, SHOW and HIDE are both dropped, so a boost shown before the preference
		// changed stays up until another event clears it.
		if (!enabled) {
			return;
		}

		// SHOW is taken only while hidden, so a second SHOW never restarts the slide-in.
		if (!showing) {
			if (event.equals("BoostingOverlaySHOW")) {
				if (AgentConfig.isDebug()) {
					Logger.logDebug("PROJX", tag, "BoostingOverlay show");
				}

				showing = true;

				scheduler.post(showTask);
			}
		} else if (event.equals("BoostingOverlayHIDE")) {
			// HIDE counts only while showing. The same task instance is reused for every HIDE.
			scheduler.post(hideTask);
		}
	}

	@Override
	public void onOtherEvent(String event) {
		// Only events other than this overlay's own show/hide clear it at once
		if (showing && !(event.equals("BoostingOverlaySHOW") || event.equals("BoostingOverlayHIDE"))) {
			if (AgentConfig.isDebug()) {
				Logger.logDebug("PROJX", tag, "BoostingOverlay hide");
			}

			// A new task is created each time, and showing is not cleared by this method itself.
			scheduler.post(new ClearImageTask(this));
		}
	}
}
