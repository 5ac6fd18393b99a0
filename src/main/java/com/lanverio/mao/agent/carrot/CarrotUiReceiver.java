/*
 * Forwards local carrot UI broadcasts to the CarrotEngine that created and registered this
 * receiver.
 */
package com.lanverio.mao.agent.carrot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CarrotUiReceiver extends BroadcastReceiver {
	final CarrotEngine engine;

	CarrotUiReceiver(CarrotEngine engine) {
		super();
		this.engine = engine;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {

		// An intent with both start and cancel extras reaches handleUiIntent twice, and each call
		// processes both extras.
		if(intent.hasExtra(CarrotPhase.UI_CHANGE_NETWORK.name())) {
			this.engine.handleUiIntent(intent);
		}
		
		if(intent.hasExtra(CarrotPhase.UI_CHANGE_NETWORK_CANCEL.name())) {
			this.engine.handleUiIntent(intent);
		}
	}
}
