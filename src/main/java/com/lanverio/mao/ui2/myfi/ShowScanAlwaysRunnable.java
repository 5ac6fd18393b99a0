/*
 * Builds and shows the notice dialog that asks the user to enable scan-always mode, wiring its
 * button and dismiss listeners to the fragment.
 */
package com.lanverio.mao.ui2.myfi;

import android.text.Html;
import android.view.Gravity;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.SimpleDialogFragment;

final class ShowScanAlwaysRunnable implements Runnable {
    final SwitchCheckedListener listener;

    ShowScanAlwaysRunnable(SwitchCheckedListener listener) { this.listener = listener; }

    @Override
    public final void run() {
        MyfiFragment fragment = listener.fragment;

        SimpleDialogFragment dlg = new SimpleDialogFragment();
        dlg.setTitle(fragment.getString(R.string.notice));
        dlg.setSpannedMessage(Html.fromHtml(fragment.getString(R.string.myfi_wifi_scanalways_off_desc)));
        dlg.setOkText(fragment.getString(R.string.auto_wifi_scanalways_enable));
        dlg.setCancelText(fragment.getString(R.string.cancel));
        dlg.setMessageGravity(Gravity.LEFT);
        dlg.setDontShowAgainVisible(false);
        dlg.setActionListener(new ScanAlwaysDialogListener(fragment));
        dlg.setDismissListener(new ScanAlwaysCancelListener(fragment));
        // The flag is reset before showing, so ScanAlwaysCancelListener resyncs the switch unless
        // a button action sets it again.
        fragment.scanAlwaysHandled = false;
        // Shown through the child fragment manager, which ties the dialog to this fragment rather
        // than the activity.
        dlg.show(fragment.getChildFragmentManager(), "DialogScanAlwaysOff");
    }

} // end of class [ShowScanAlwaysRunnable]
