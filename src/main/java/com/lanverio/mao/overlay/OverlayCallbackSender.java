package com.lanverio.mao.overlay;

import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;

// OverlayCallback Handler that sends messages to agent
final class OverlayCallbackSender implements OverlayCallback {
    
    final OverlayManager manager;

    OverlayCallbackSender(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public final void reportState(OverlayState overlayState) {
        StatusMessage message = new StatusMessage(MessageType.X_OVERLAY_CALLBACK);
        // The state's ordinal is sent, so reordering OverlayState changes what the agent receives.
        message.putInt(DataKey.X_OVERLAY_CALLBACK_MESSAGE, overlayState.ordinal());
        manager.messenger.onUpdate(message, 0, 16384);
    }

    @Override
    public final void reportAllStates() {
        // just set number of status as integer to let Agent knows all states should be confirmed
        StatusMessage message = new StatusMessage(MessageType.X_OVERLAY_CALLBACK);
        // values().length is one past the highest ordinal, so it never matches a real state and
        // marks "recheck all".
        message.putInt(DataKey.X_OVERLAY_CALLBACK_MESSAGE, OverlayState.values().length);
        manager.messenger.onUpdate(message, 0, 16384);
    }

}
