/*
 * Answers the engine-created broadcast from CarrotEngine.notifyEngineCreated by sending a start
 * request on the carrot UI action that CarrotUiReceiver handles.
 */
package com.lanverio.mao.agent.carrot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;

final class CarrotEngineCreatedReceiver extends BroadcastReceiver {
	@Override  
	public final void onReceive(Context context, Intent intent) {
		if (intent != null && intent.hasExtra("carrot_engine_created")) {
			AgentLog.logError("PROJX", "CarrotWidget", "carrot, send UI_CHANGE_NETWORK");
			

			// The request is skipped while isOptionZ1 is true. That name pairs with setOptionZ1,
			// which CarrotEngine.setNotified writes.
			if (!AgentPrefs.isOptionZ1()) {
				Intent carrotIntent = new Intent();
				carrotIntent.putExtra(CarrotPhase.UI_CHANGE_NETWORK.name(), true);
				carrotIntent.setAction("com.lanverio.cleanwifi.carrot.UI");
				LocalBroadcastManager.getInstance(context).sendBroadcast(carrotIntent);
			}
		}
	}
}
