/*
 * On connectivity or scan-result broadcasts, cancels any pending list refresh and reposts it 700
 * ms later, so a burst of broadcasts leads to one refresh.
 */
package com.lanverio.mao.ui2.myfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiStateReceiver extends BroadcastReceiver {
    final MyfiFragment fragment;

    WifiStateReceiver(MyfiFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.taskQueue.cancel(fragment.refreshTask);
        fragment.taskQueue.postDelayed(fragment.refreshTask, 700L);
    }

} // end of class [WifiStateReceiver]
