/*
 * Handles three main-handler codes for AgentService. 101 shuts down with the reason in msg.obj and
 * stops the service. 102 shuts down with "auth", stops the service, then shows the reason as an
 * error notification. 103 moves the notification to the AgentState whose ordinal is in msg.arg1,
 * with msg.obj as the tick text.
 */
package com.lanverio.mao.service;

import android.os.Handler;
import android.os.Message;

import com.lanverio.mao.log.ServiceLog;

final class ServiceMessageHandler implements
        Handler.Callback {

    /** Fields */
    final AgentService service;

    /** Constructor */
    ServiceMessageHandler(AgentService svc) { service = svc; }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                String reason = (String) msg.obj;
                ServiceLog.logWarn("PROJX", service.tag, "stop by unbinding");
                service.shutdown(reason);
                service.stopSelf();
                break;
            case 102:
                reason = (String) msg.obj;
                ServiceLog.logWarn("PROJX", service.tag, "stop by invalidation");
                service.shutdown("auth");
                service.stopSelf();
                AgentService.notifyError(service, reason);
                break;
            case 103:
                // arg1 must be a valid AgentState ordinal; any other value throws
                // ArrayIndexOutOfBoundsException.
                AgentState nState = AgentState.values()[msg.arg1];
                reason = (String) msg.obj;
                AgentService.notifyState(service, nState,
                        reason);
                break;
            default:
                break;
        }
        return true;
    }
}
