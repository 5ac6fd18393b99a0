/*
 * Queued task that logs and then asks the fragment's WifiManager to start a Wi-Fi scan; results
 * arrive as broadcasts handled by WifiStateReceiver.
 */
package com.lanverio.mao.ui2.myfi;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.log.Logger;

final class LoggedScanTask extends NamedRunnable {
    final MyfiFragment fragment;

    LoggedScanTask(MyfiFragment fragment) { this.fragment = fragment; }

    @Override
    protected final void execute() {
        Logger.logDebug("PROJX", fragment.logTag,
                "mWifiManager.startScan()");
        fragment.wifiManager.startScan();
    }

} // end of class [LoggedScanTask]
