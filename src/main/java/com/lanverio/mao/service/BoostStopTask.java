/*
 * Named background task that tells the shared usage tracker, obtained with the service's
 * application context, that the screen turned off.
 */
package com.lanverio.mao.service;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;

final class BoostStopTask extends NamedRunnable {

    final AgentService service;

    BoostStopTask(AgentService service) {
        this.service = service;
    }

    @Override
    final protected void execute() {
        UsageTracker.getInstance(this.service.getApplicationContext()).screenOff();
    }
}
