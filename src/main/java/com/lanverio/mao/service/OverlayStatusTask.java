/*
 * Applies an agent status report to the boost overlay on the task scheduler. When the agent
 * starts, it shows the overlay at the bottom right; when the agent completes or stops, it resets
 * the button, hides the overlay and clears boosted. Only AAT_STATUS reports whose count is 0x8000
 * have any effect.
 */
package com.lanverio.mao.service;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.AgentStatus;
import com.lanverio.mao.log.Logger;

final class OverlayStatusTask extends NamedRunnable {
	final OverlayBoostView overlay;
	final AgentContext report;

	OverlayStatusTask(OverlayBoostView overlay, String name, AgentContext report) {
		super(name);
		this.overlay = overlay;
		this.report = report;
	}

	@Override
	protected final void execute() {
		switch (report.getType()) {
		case AAT_STATUS:
			// 0x8000 is the same value that BoostClickListener passes to the agent's onUpdate.
			if (report.getCount() == 0x8000) {
				AgentStatus agentStatus = report.getStatus();
				Logger.logDebug("PROJX", overlay.tag, "AGENT STATUS = " + agentStatus.name());
				if (agentStatus == AgentStatus.AGENT_COMPLETED || agentStatus == AgentStatus.AGENT_STOPPED) {
					this.overlay.boostButton.setBackgroundResource(R.drawable.ic_boost_default);
					this.overlay.hide();
					this.overlay.boosted = false;
				} else if (agentStatus == AgentStatus.AGENT_STARTED && this.overlay.overlayShown == false) {
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_PHONE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
					params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
					this.overlay.windowManager.addView(this.overlay.overlayView, params);
					this.overlay.overlayShown = true;
				}
			}
			break;
		default:
			break;
		}
	}
}
