/*
 * Retries a connection that has not finished. It acts only when the supplicant state is not
 * COMPLETED and the connector is busy, and it passes the connector's canRetry result to
 * retryConnect. After a retry it shows a status line such as "INITIALON:USERON <state>**RETRY**".
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.graphics.Color;
import android.net.wifi.SupplicantState;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.app.base.NamedRunnable;

final class CarrotReconnectTask extends NamedRunnable {
    private final CarrotAgent manager;

    CarrotReconnectTask(final CarrotAgent manager, final String name) {
        super(name);
        this.manager = manager;
    }
    
    @Override
    protected final void execute() {
        if (manager.getWifiManager().getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED
                && !manager.connector.isIdle()) {
            CarrotAgent.retryConnect(manager, manager.connector.canRetry());
        } else {
            // Returns here so that no retry status is shown when nothing was retried.
            return;
        }
        if (manager.listener != null)
            manager.listener.showStatus(CarrotEvent.RESERVE1, (manager.connector.isInitWifiOn() ? "INITIALON" : "INITIALOFF")
                    + ":" + (manager.connector.isUserOffToday() ? "USEROFF" : "USERON") + " " + manager.connector.describeState().toString() + "**RETRY**", Color.WHITE);
    }
}
