/*
 * Debounces connectivity broadcasts for AgentService by cancelling any pending tickListener run
 * and reposting it one second later, so a burst of changes leads to one run.
 */
package com.lanverio.mao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver {

    /** Fields */
    final AgentService service;

    /** Constructor */
    ConnectivityReceiver(AgentService svc) { service = svc; }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        service.getMainHandler().remove(service.tickListener);
        service.getMainHandler().
                postDelayed(service.tickListener, 1000L);
    }
}
