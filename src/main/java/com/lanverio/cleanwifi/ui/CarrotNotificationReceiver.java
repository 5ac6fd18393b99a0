/*
 * Broadcast receiver tied to a CarrotUI that logs each received intent under the carrot's log tag
 * and changes no carrot state.
 */
package com.lanverio.cleanwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanverio.mao.log.Logger;

final class CarrotNotificationReceiver extends BroadcastReceiver {

    final CarrotUI carrot;

    CarrotNotificationReceiver(CarrotUI carrot)
    {
        this.carrot = carrot;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("PROJX", this.carrot.logTag, "xNotificationReceiver.onReceive");
        intent.hasExtra("CarrotExtra.toggle");
    }

}
