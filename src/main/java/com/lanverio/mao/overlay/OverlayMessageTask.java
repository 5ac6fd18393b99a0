/*
 * Worker task that applies one agent X_OVERLAY event. If the event carries an overlay message, the
 * action string goes first to every overlay as an other-event, then to each as an event, and last
 * to the boost controller. Events without that key are dropped.
 */
package com.lanverio.mao.overlay;

import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.app.base.NamedRunnable;

import java.util.Iterator;

final class OverlayMessageTask extends NamedRunnable {
    final OverlayManager manager;
    final AgentContext message;

    OverlayMessageTask(OverlayManager manager, AgentContext context) {
        this.manager = manager;
        message = context;
    }

    @Override
    protected final void execute() {
        if (message.hasValue(DataKey.OVERLAY_MESSAGE)) {
            String overlayAction = message.getString(DataKey.OVERLAY_MESSAGE);
            manager.dispatchAction(overlayAction);

            Iterator i = manager.overlays.iterator();
            while (i.hasNext()) {
                Overlay overlay = (Overlay) i.next();
                overlay.onEvent(overlayAction);
            }

            manager.controller.handleAction(overlayAction);
        }
    }
}
