/*
 * Handles screen-on in a light way. It informs the decider and notifier and queues a SCREEN_ON
 * trigger on the network manager. It calls resumeIfScreenOn last, after the notifier is already
 * marked screen-on.
 */
package com.lanverio.mao.agent.autonetwork;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.wifi.ans.component.CarrotTrigger;

/**
 * Screen on setup task
 */
final class ScreenOnSetupTask extends NamedRunnable {
    final AutoNetworkHandler handler;

    ScreenOnSetupTask(final AutoNetworkHandler handler, final String name) {
        super(name);
        this.handler = handler;
    }

    @Override
    protected final void execute() {
        handler.decider.onScreenOn();
        handler.notifier.setScreenOn(true);

        handler.networkManager.addTrigger(CarrotTrigger.SCREEN_ON);

        handler.resumeIfScreenOn();
    }
}
