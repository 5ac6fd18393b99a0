package com.lanverio.mao.auth;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.Logger;

final class AuthTask extends NamedRunnable {

    final Authenticator2 owner;

    AuthTask(Authenticator2 authenticator) {
        owner = authenticator;
    }

    @Override
    public final void execute() {
        owner.authenticate(owner.context);
        // Updated after every attempt, including ones that will be retried.
        owner.lastAuthTime = System.currentTimeMillis();

        // Code 2 is retried every 3 s up to 20 times. The counter then resets and the failure is
        // delivered.
        if (owner.result.code == 2) {
            if (owner.retryCount++ < 20) {
                Logger.logInfo("PROJX", owner.tag, "retry : "
                        + owner.retryCount);

                owner.scheduleRetry();

                return;
            }
            owner.retryCount = 0;
        }

        if (owner.callback != null) {
            owner.callback.onResult(owner.result, owner.lastAuthTime);
        }

        // Quits after delivery, so one start yields at most one callback.
        owner.worker.quit();
    }
}
