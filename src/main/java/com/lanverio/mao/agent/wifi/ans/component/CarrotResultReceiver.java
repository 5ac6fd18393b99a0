/*
 * Turns progress broadcasts from the connection engine into the controller's notification state.
 * One intent may carry several extras, and they are checked in a fixed order. INIT_NOTI resets to
 * Result with the find-Wi-Fi label, and CANCEL_DONE ends the run as Done. CARROT_STATE supplies a
 * status text that is matched by prefix, and a later match can overwrite the state an earlier
 * extra set. Each handled status writes uiState and buttonLabel and then redraws through
 * updateNotification. Outcomes that end a run also call releaseNotification afterwards. Any
 * Throwable is caught and logged, so nothing escapes onReceive.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.CarrotState;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.log.Logger;

final class CarrotResultReceiver extends BroadcastReceiver {

	final NotificationController controller;

	CarrotResultReceiver(NotificationController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		AgentLog.logDebug("PROJX", controller.logTag, "Carrot--carrotEngineReceiver.onReceive");
		try {
			// Defaults to the empty string so the prefix chain below can run without CARROT_STATE;
			// an empty string starts with none of the non-empty prefixes, so the state is left as
			// it was.
			String str = "";
			if (intent.hasExtra(CarrotPhase.INIT_NOTI.name())) {
				controller.uiState = CarrotState.Result;
				controller.buttonLabel = context.getString(R.string.carrot_findwifi);
				NotificationController.updateNotification(controller);
			}
			String extraName2 = CarrotPhase.CANCEL_DONE.name();
			if (intent.hasExtra(extraName2) == true) {
				String cancelExtra = intent.getStringExtra(extraName2);
				Logger.logError("PROJX", controller.logTag, "!!!!-------carrot, CANCEL_DONE_TO_UI !!!!!! " + cancelExtra);
				// Only the value CarrotExtra.myFi adds a toast; CANCEL_DONE and any other value go
				// straight to Done.
				if (!cancelExtra.equals("CANCEL_DONE")) {
					if (cancelExtra.equals("CarrotExtra.myFi"))
						Toast.makeText(context, R.string.carrot_not_working_in_myfi, Toast.LENGTH_SHORT).show();
				}
				controller.uiState = CarrotState.Done;
				controller.buttonLabel = context.getString(R.string.carrot_connection_done);
				NotificationController.updateNotification(controller);
				// The Done label is drawn before the notification is released.
				NotificationController.releaseNotification(controller);
			}
			String extraName3 = CarrotPhase.CARROT_STATE.name();
			if (intent.hasExtra(extraName3) == true) {
				str = intent.getStringExtra(extraName3);
			}
			Logger.logDebug("PROJX", controller.logTag, "carrot, ----> strStatusDesc=" + str);

			// Prefixes are tested top to bottom and the first match wins, so a status text
			// matching two prefixes takes the earlier branch.
			if (str.startsWith("후보 검색중")) {
				controller.uiState = CarrotState.Searching;
				controller.buttonLabel = context.getString(R.string.carrot_connection_finding);
				NotificationController.updateNotification(controller);
			} else if (str.startsWith("연결중")) {
				controller.uiState = CarrotState.Connecting;
				controller.buttonLabel = context.getString(R.string.carrot_connection_ing);
				NotificationController.updateNotification(controller);
			} else if (str.startsWith("검증중")) {
				controller.uiState = CarrotState.Verifying;
				controller.buttonLabel = context.getString(R.string.carrot_connection_analysis);
				NotificationController.updateNotification(controller);
			} else if (str.startsWith("WiFi 불량")) {
				// This failure outcome ends the run like Done, Fail and NoCandidate: the state is
				// set, the notification redrawn, then released.
				controller.uiState = CarrotState.CocoaFail;
				controller.buttonLabel = context.getString(R.string.carrot_connection_cocoaFail);
				NotificationController.updateNotification(controller);
				NotificationController.releaseNotification(controller);

			} else if (str.startsWith("시스템 연결")) {
				// no UI change for this state

			} else if (str.startsWith("WIFI_GIVENUP")) {
				// This status and the timeout status further down both map to the same Fail state
				// and label.
				controller.uiState = CarrotState.Fail;
				controller.buttonLabel = context.getString(R.string.carrot_connection_fail);
				NotificationController.updateNotification(controller);
				NotificationController.releaseNotification(controller);

			} else if (str.startsWith("완료")) {
				controller.uiState = CarrotState.Done;
				controller.buttonLabel = context.getString(R.string.carrot_connection_done);
				NotificationController.updateNotification(controller);
				NotificationController.releaseNotification(controller);
			} else if (str.startsWith("후보 없음")) {
				controller.uiState = CarrotState.NoCandidate;
				controller.buttonLabel = context.getString(R.string.carrot_nocandidate);
				NotificationController.updateNotification(controller);
				NotificationController.releaseNotification(controller);

			} else if (str.startsWith("와이파이 끊어짐") || str.startsWith("와이파이 연결상태바뀜")) {
				// no UI change for these states

			} else if (str.startsWith("시간 초과")) {
				// Same handling as the give-up branch above: Fail, redraw, release.
				controller.uiState = CarrotState.Fail;
				controller.buttonLabel = context.getString(R.string.carrot_connection_fail);
				NotificationController.updateNotification(controller);
				NotificationController.releaseNotification(controller);
			} else if (str.startsWith("TRY NEXT")) {
				// no UI change for this state
			}
		} catch (Throwable e) {
			// Every exception or error from the branches above ends here and is only logged, so a
			// failure can leave the controller mid-update.
			AgentLog.logException("PROJX", controller.logTag, e);
		}

	}
}
