package com.lanverio.mao.agent.autonetwork;

import android.content.Intent;

import com.lanverio.mao.agent.tunnel.web.IntentHandler;

final class AnsConfigReceiver implements IntentHandler {
    final AutoNetworkHandler handler;

    AnsConfigReceiver(AutoNetworkHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void handleIntent(Intent intent) {
        // Other actions are ignored, and the intent is dropped while messageQueue is null; the work
        // runs on the queue, not on the caller's thread.
        if(intent.getAction().equals("X_ANSCONFIG") && handler.messageQueue != null)
            handler.messageQueue.post(new AnsConfigTask(AnsConfigReceiver.this, "XANSHandler:X_ANSCONFIG"));
    }
}
