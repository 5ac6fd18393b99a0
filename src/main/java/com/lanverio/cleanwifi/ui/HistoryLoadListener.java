/*
 * Receives TodayHistoryFragment's trace view events: when the trace view reports its start, the
 * sun view is shown, and any message it reports is displayed in a plain alert dialog.
 */
package com.lanverio.cleanwifi.ui;

import android.app.AlertDialog;

import com.lanverio.cleanwifi.ui.views.TraceListener;
import com.lanverio.mao.log.Logger;

final class HistoryLoadListener implements TraceListener {

    final TodayHistoryFragment fragment;


    HistoryLoadListener(TodayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        Logger.logDebug("PROJX", this.fragment.tag, "parsing complete");
        this.fragment.sunView.show();
    }

    @Override
    public final void onMessage(String message) {
        // Uses the activity stored by the fragment's onAttach as the dialog context.
        new AlertDialog.Builder(this.fragment.activity)
                .setMessage(message)
                .show();
    }
}
