/*
 * Handles the slow-Wi-Fi dialog's OK button. It stores the chosen StreamQuality in AgentPrefs,
 * sends the X_ANSCONFIG service intent and reports the policy choice. It then notifies the
 * dialog's listener and closes the dialog.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.autonetwork.StreamQuality;
import com.lanverio.mao.agent.tunnel.web.XBroadcast;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;

final class ConfirmClickListener implements View.OnClickListener {
    final SlowWifiDialog dialog;

    ConfirmClickListener(SlowWifiDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            // For any index within the enum, values()[i].ordinal() is i itself. An index out of
            // range throws, the catch below logs it, and the dialog stays open, as it does for any
            // failure before dismiss.
            AgentPrefs.setCodeX1102(StreamQuality.values()[dialog.selectedIndex].ordinal());

            XBroadcast.sendServiceIntent(dialog.activity, dialog.tag, "X_ANSCONFIG");
            EventLogger.getInstance(dialog.activity);
            AnalyticsReporter.addUbReport(EventLogger.setNetworkPolicy(StreamQuality.values()[dialog.selectedIndex], false).toMap());

            if (dialog.listener != null) {
                dialog.listener.onOptionSelected(dialog.selectedIndex);
            }

            dialog.dismiss();
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", dialog.tag, t);
        }
    }
}
