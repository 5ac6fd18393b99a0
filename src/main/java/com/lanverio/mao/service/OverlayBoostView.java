/*
 * Manages a floating boost button drawn over other apps. The constructor inflates the layout and
 * wires up BoostClickListener but does not show the button. OverlayStatusTask adds the view when
 * the agent starts and calls hide when the agent completes or stops. The boosted and overlayShown
 * fields are shared with those two classes, and handleReport moves status work onto the task
 * scheduler.
 */
package com.lanverio.mao.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.AgentUpdateListener;

public final class OverlayBoostView {
	final String tag = "OverlayBoost@"+Integer.toHexString(this.hashCode());
	
	private TaskScheduler taskRunner;
	AgentUpdateListener agentClient;
	
	WindowManager windowManager;
	View overlayView;
	Button boostButton;
	boolean overlayShown = false;
	boolean boosted = false;
	
	public OverlayBoostView(Context context, TaskScheduler taskRunner, AgentUpdateListener agentClient) {
		this.taskRunner = taskRunner;
		this.agentClient = agentClient;
		
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		overlayView = layoutInflater.inflate(R.layout.overlayboost, null);
		boostButton = (Button) overlayView.findViewById(R.id.boostButton);
		boostButton.setOnClickListener(new BoostClickListener(this));
	}

	public final void hide() {
		// overlayShown guards removeView, which WindowManager rejects for a view that is not
		// attached.
		if (overlayShown) {
			windowManager.removeView(overlayView);
			overlayShown = false;
		}
	}

	public final void handleReport(final AgentContext report) {
		switch (report.getType()) {
		case AAT_STATUS:
		case BOOST_STATUS:
			this.taskRunner.schedule(new OverlayStatusTask(this, "OverlayBoost:setStatusReport", report));
			break;
		default:
			break;
		}
	}
}
