/*
 * When the scan-always dialog closes without a button action having set scanAlwaysHandled, this
 * resyncs the switch with the stored state.
 */
package com.lanverio.mao.ui2.myfi;

import com.lanverio.cleanwifi.ui.OnDialogDismissListener;

final class ScanAlwaysCancelListener implements OnDialogDismissListener {
    final MyfiFragment fragment;

    ScanAlwaysCancelListener(MyfiFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onDismissed() {
        if (!fragment.scanAlwaysHandled) {
            fragment.updateSwitches();
        }
    }

} // end of class [ScanAlwaysCancelListener]
