/*
 * Switches the shared controller to the Result state with the find-other-Wi-Fi button label, then
 * redraws the notification. The fields are written directly on the controller, so they must be set
 * before updateNotification reads them.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.CarrotState;

final class CarrotFindOtherWifiTask extends NamedRunnable {
    final NotificationController controller;

    CarrotFindOtherWifiTask(NotificationController controller) {
        this.controller = controller;
    }

    @Override
    protected final void execute() {
        controller.uiState = CarrotState.Result;
        controller.buttonLabel = controller.context.getString(R.string.carrot_findOtherWifi);
        // Called last so the redraw shows the state and label that were just assigned.
        NotificationController.updateNotification(controller);
    }

}
