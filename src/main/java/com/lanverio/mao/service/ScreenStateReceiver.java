/*
 * Broadcast receiver bound to the service that debounces screen power broadcasts: each broadcast
 * cancels whichever status or event callback is still pending on the service's main handler and
 * schedules one of them a second later.
 */
package com.lanverio.mao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {

    /**************************************************************************************************
     * Member Variables
     **************************************************************************************************/
    final AgentService service;

    /**************************************************************************************************
     * Constructors
     **************************************************************************************************/
    ScreenStateReceiver(AgentService service) {
        this.service = service;
    }

    /**************************************************************************************************
     * Overridden Methods
     **************************************************************************************************/
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Both runnables are removed first, so a quick on/off sequence leaves only the
            // callback for the last broadcast queued.
            this.service.getMainHandler().remove(this.service.statusListener);
            this.service.getMainHandler().remove(this.service.eventListener);

            // Only ACTION_SCREEN_ON posts the status listener; every other action, screen-off
            // included, posts the event listener.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Delay is 1000 ms: for example, on at 0 s and off at 0.5 s runs only the event
                // listener, at about 1.5 s.
                this.service.getMainHandler().postDelayed(this.service.statusListener, 1000);
            } else {
                this.service.getMainHandler().postDelayed(this.service.eventListener, 1000);
            }
        }
    }
}
