/*
 * Forwards broadcast intents to CarrotUI.handleEngineIntent for the instance obtained from
 * carrot.slf, not for the held carrot itself.
 */
package com.lanverio.cleanwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanverio.mao.log.DebugReporter;

final class CarrotStateReceiver extends BroadcastReceiver {

    final CarrotUI carrot;
    CarrotStateReceiver(CarrotUI carrot)
    {
        this.carrot = carrot;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                CarrotUI instance = null;
                // A null intent, a null slf or a null result from slf.get() is skipped; any
                // throwable is reported under the carrot's tag instead of escaping onReceive.
                if (this.carrot.slf != null) {
                    instance = (CarrotUI) this.carrot.slf.get();
                }
                if (instance != null) {
                    CarrotUI.handleEngineIntent(instance, intent);
                }
            }
        } catch (Throwable t) {
            DebugReporter.reportErrorDefault(this.carrot.logTag, t);
        }
    }
}
