package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.overlay.BoostOverlay;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;

/**
 * Task that is posted to the scheduler when the data usage of a 'boost'
 * has exceeded the data limit (10MB). It notifies the overlay and stops
 * the booster.
 *
 */
final class BoostStopTask extends NamedRunnable {

    /**
     * Reference to the parent monitor thread (and overlay controller)
     */
    final OverlayMonitorThread monitor;


    BoostStopTask(OverlayMonitorThread monitorThread) {
        super();
        this.monitor = monitorThread;
    }

    @Override
    protected final void execute() {

        // Acts only while the route is pending or up, so a boost already stopped elsewhere is not
        // stopped twice.
        if (monitor.overlay.boostController.isEnabled() || monitor.overlay.boostController.isEnabling()) {

            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", monitor.overlay.tag,
                        "XBoostOverlay dataLimited()");
            }

            // Manual modes notify the overlay UI, other modes hide it; either way stopBoost
            // follows.
            if (BoostOverlay.isManual() || BoostOverlay.isManualTest()) {
                StatusMessage message = new StatusMessage(MessageType.X_OVERLAY);
                message.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_DATA_LIMITED");
                monitor.overlay.messageBus.onUpdate(message, 0, 2097152);

            } else {
                monitor.overlay.hideOverlay();
            }

            // stop the booster
            monitor.overlay.boostController.stopBoost(null);
        }
    }
}
