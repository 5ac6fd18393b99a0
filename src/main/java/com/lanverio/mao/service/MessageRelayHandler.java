/*
 * Passes work-handler messages to the engine only while it exists and is running; otherwise the
 * messages are dropped, because true is always returned.
 */
package com.lanverio.mao.service;

import android.os.Handler;
import android.os.Message;

final class MessageRelayHandler implements Handler.Callback {

    /** Fields */
    final AgentService service;

    /** Constructor */
    MessageRelayHandler(AgentService svc) { service = svc; }

    @Override
    public final boolean handleMessage(Message msg) {
        if (service.engine != null && service.engine.isRunning())
            service.engine.handleMessage(msg);
        return true;
    }
}
