/*
 * Redraws the controller's notification when an intent arrives whose action is
 * ACTION_X_NOTIFICATION and which carries a NOTIFICATION_VISIBILITY extra; a null intent is
 * ignored.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.content.Intent;

import com.lanverio.cleanwifi.ui.IntentCallback;

final class CarrotNotificationListener
        implements IntentCallback {
    final NotificationController controller;

    CarrotNotificationListener(NotificationController controller) {
        this.controller = controller;
    }

    @Override
    public final void onIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Only the presence of the extra is tested; its value is not read.
            if ((action.equals("ACTION_X_NOTIFICATION")) && (intent.hasExtra("NOTIFICATION_VISIBILITY"))) {
                NotificationController.updateNotification(controller);
            }
        }
    }
}
