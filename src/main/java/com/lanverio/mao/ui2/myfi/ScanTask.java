/*
 * Queued task that starts a Wi-Fi scan; the scan results broadcast then triggers a delayed list
 * refresh.
 */
package com.lanverio.mao.ui2.myfi;

import com.lanverio.app.base.NamedRunnable;

final class ScanTask extends NamedRunnable {
    final MyfiFragment fragment;

    ScanTask(MyfiFragment fragment) { this.fragment = fragment; }

    @Override
    protected final void execute() {
        fragment.wifiManager.startScan();
    }

} // end of class [ScanTask]
