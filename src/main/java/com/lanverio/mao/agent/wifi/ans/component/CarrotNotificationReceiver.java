/*
 * Handles the notification's toggle button, choosing what to do from the controller's current
 * uiState. From Idle or Result it records a click event and sends an in-app broadcast on the
 * carrot UI action asking to change network. While Searching it records a cancel event and
 * broadcasts a cancel request. It then moves the controller to Cancel with a canceling label,
 * redraws the notification and schedules a disconnect. Intents without the toggle extra, and taps
 * in any other state, change nothing.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.CarrotState;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.report.AnalyticsReporter;

final class CarrotNotificationReceiver extends BroadcastReceiver {

	final NotificationController controller;

	CarrotNotificationReceiver(NotificationController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		AgentLog.logDebug("PROJX", controller.logTag, "Carrot--carrotNotificationReceiver.onReceive");
		if (intent.hasExtra("CarrotExtra.toggle") == true) {
			AgentLog.logError("PROJX", controller.logTag, "onReceive:CarrotExtra.toggle");
			if (controller.uiState == CarrotState.Idle ||
					controller.uiState == CarrotState.Result) {
				// The returned instance is not kept; the event is then built through the static
				// EventLogger methods.
				EventLogger.getInstance(context);
				AnalyticsReporter.addUbReport(EventLogger.carrotClick().toMap());

				Intent localcastIntent = new Intent();
				// The extra's name comes from the CarrotPhase constant, so the listener must look
				// up the same enum name.
				localcastIntent.putExtra(CarrotPhase.UI_CHANGE_NETWORK.name(), true);
				localcastIntent.setAction("com.lanverio.cleanwifi.carrot.UI");
				// LocalBroadcastManager delivers only to receivers registered in this app's
				// process.
				LocalBroadcastManager.getInstance(context).sendBroadcast(localcastIntent);

			} else if (controller.uiState == CarrotState.Searching) {
				EventLogger.getInstance(context);
				AnalyticsReporter.addUbReport(EventLogger.carrotCancel().toMap());

				Intent localcastIntent = new Intent();
				localcastIntent.putExtra(CarrotPhase.UI_CHANGE_NETWORK_CANCEL.name(), true);
				localcastIntent.setAction("com.lanverio.cleanwifi.carrot.UI");
				LocalBroadcastManager.getInstance(context).sendBroadcast(localcastIntent);

				// The state changes to Cancel before the redraw, so a second tap no longer matches
				// Searching and sends no second cancel.
				controller.uiState = CarrotState.Cancel;
				controller.buttonLabel = context.getString(R.string.carrot_connection_canceling);
				NotificationController.updateNotification(controller);
				// The disconnect is scheduled after the notification already shows the canceling
				// label.
				NotificationController.scheduleDisconnect(controller);
			}
		}
	}
}
