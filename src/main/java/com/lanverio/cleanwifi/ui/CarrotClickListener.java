/*
 * Handles clicks on the carrot control and drives CarrotUI's search flow from its findStep. While
 * a check is in progress it only shows a toast. From Idle or Result it starts a network change
 * request. From Searching it cancels and moves the step to Cancel.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;
import android.widget.Toast;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;

final class CarrotClickListener implements View.OnClickListener {

    final CarrotUI carrot;

    CarrotClickListener(CarrotUI carrot)
    {
        this.carrot = carrot;
    }

    @Override
    public void onClick(View v) {
        Logger.logDebug("PROJX", this.carrot.logTag, "carrot, onCLick " + this.carrot.enabled);
        if (CarrotUI.isChecking(this.carrot)) {
            Toast.makeText(this.carrot.context, R.string.carrot_not_working_in_myfi, Toast.LENGTH_SHORT).show();
        } else if (this.carrot.enabled) {
            if (this.carrot.findStep == CarrotState.Result || this.carrot.findStep == CarrotState.Idle) {
                EventLogger.getInstance(this.carrot.context);
                AnalyticsReporter.addUbReport(EventLogger.carrotClick().toMap());
                this.carrot.findBlock.setEnabled(false);
                this.carrot.connectPending = true;
                CarrotUI.resetChangeCount(this.carrot);
                this.carrot.standbyText.setText(R.string.carrot_standby);
                // statusText and networkTypeOrdinal are captured before requestNetworkChange, so
                // they hold the connection as it was before the request.
                this.carrot.statusText = CarrotUI.getConnectedBssid(this.carrot);
                this.carrot.networkTypeOrdinal = this.carrot.networkType.ordinal();
                CarrotUI.requestNetworkChange(this.carrot);
            } else if (this.carrot.findStep == CarrotState.Searching) {
                EventLogger.getInstance(this.carrot.context);
                AnalyticsReporter.addUbReport(EventLogger.carrotCancel().toMap());
                CarrotUI.cancelNetworkChange(this.carrot);
                // The pending flag is cleared and the text switched to the canceling message
                // before the step becomes Cancel, which is the last call here.
                this.carrot.connectPending = false;
                CarrotUI.resetChangeCount(this.carrot);
                this.carrot.standbyText.setText(R.string.carrot_connection_canceling);
                this.carrot.findBlock.setEnabled(false);
                CarrotUI.clearTryNext(this.carrot);
                CarrotUI.updateFindStep(this.carrot, CarrotState.Cancel);
            }
        }
    }
}
