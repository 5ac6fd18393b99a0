/*
 * Turns the integer result of a recommend notification into calls on the owning CarrotAgent and
 * its control. The values match the result extra that XNotificationReceiver puts on its
 * recommand.dialog broadcasts.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;

final class RecommendResultReceiver extends BroadcastReceiver {

	final CarrotAgent owner;

	RecommendResultReceiver(CarrotAgent owner) {
		super(); 
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// A missing extra leaves -1, which matches no case, so nothing happens.
		int result = -1; 
		if (intent.hasExtra("result")) { 
			result = intent.getIntExtra("result", -1);
		}

		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", this.owner.logTag, "Recommend Notificaton Action result " + result);
		}

		// 0 and 1 apply Cancel or Connect to the owner and then report them to control. 2 (paused)
		// resumes through connector.onUserOn and finishes. 3 (needs authentication) signals
		// onConnected.
		switch(result) {
		case 0:
			this.owner.applyRecommendAction(CarrotAction.Cancel);
			this.owner.control.onAction(CarrotAction.Cancel);
			break;
		case 1:
			this.owner.applyRecommendAction(CarrotAction.Connect);
			this.owner.control.onAction(CarrotAction.Connect);
			break;
		case 2:
			this.owner.connector.onUserOn();
			this.owner.control.onFinished();
			break;
		case 3:
			this.owner.control.onConnected();
			break;
		}
	}
}
