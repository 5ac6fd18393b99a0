/*
 * Drives the "carrot" search indicator. A background loop ticks about once a second and asks the
 * UI thread to redraw when CarrotUI reports changes, when a timeout expires or when a periodic
 * redraw is due. The loop reads and writes CarrotUI's changeCount and findStep along with the
 * counters here, while onProgressUpdate, on the UI thread, renders carrotUI.findStep into the
 * standby text and the circling view. Done, Cancel and the failure states end by calling
 * setFindStep(Result). Result disarms the timeout, sends one analytics report per pending connect
 * and resets the text for the next search, and the task stops only when cancelled.
 */
package com.lanverio.cleanwifi.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.model.ApEntry;
import com.lanverio.mao.ui2.views.ChartMode;

import java.util.ArrayList;

final class UIRefreshTask extends AsyncTask<Integer, Integer, Boolean> {

    /**
     * The armed count starts at 0, so it takes 31 ticks to exceed 30 and force Fail.
     */
    private final int timeoutSeconds;
    /**
     * Starts disarmed at -1, so no timeout runs until the first redraw outside Result arms it at
     * 0.
     */
    private int elapsedSeconds;
    /**
     * The periodic countdown falls from 10 to -1 over 11 ticks before each periodic redraw.
     */
    private final int refreshPeriod;
    private final int showResultFlag;
    /**
     * Set in onPreExecute and cleared only in onCancelled, since the loop ends only after
     * cancellation.
     */
    private boolean running;
    /**
     * Hold-off before pending changes are published: each tick lowers it toward -1, and changes go
     * out only at -1. It is volatile because the UI thread sets it and the loop reads it.
     * Searching sets it to 1, so the next change waits two ticks (1 to 0, then 0 to -1), while the
     * failure states set 2 and wait three.
     */
    private volatile int progressState;
    /**
     * Countdown to the periodic redraw, floored at -1.
     */
    private int tickCounter;
    private long lastTickMillis;
    final CarrotUI carrotUI;
    private int defaultTextColor;
    private int failTextColor;

    public UIRefreshTask(CarrotUI ui) {
        this.carrotUI = ui;
        this.refreshPeriod = 10;
        this.timeoutSeconds = 30;
        this.showResultFlag = (int) ((float) 3 * 0.5f);
        this.elapsedSeconds = -1;
        this.running = false;
        this.progressState = 0;
        this.tickCounter = 0;
        this.lastTickMillis = 0;
        this.defaultTextColor = carrotUI.context.getResources().getColor(R.color.white);
        this.failTextColor = carrotUI.context.getResources().getColor(R.color.white);
        this.elapsedSeconds = -1;
    }

    public final boolean isRunning() {
        return this.running;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
        // Arms the periodic countdown before the loop starts.
        this.tickCounter = this.refreshPeriod;
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // A tick happens once more than 1000 ms have passed since the last one. With the 500 ms
        // sleep, ticks fall roughly 1 to 1.5 s apart.
        this.lastTickMillis = System.currentTimeMillis();
        while (!this.isCancelled()) {
            try {
                long elapsed = System.currentTimeMillis() - this.lastTickMillis;
                if (elapsed > 1000) {
                    this.lastTickMillis = System.currentTimeMillis();
                    if (this.progressState >= 0) this.progressState--;
                    this.tickCounter = Math.max(-1, this.tickCounter - 1);

                    boolean refreshed = false;
                    // One pending change is consumed per tick, so three queued changes take three
                    // ticks to publish once the hold-off has passed.
                    if (this.carrotUI.changeCount > 0 && this.progressState < 0) {
                        this.carrotUI.changeCount--;
                        this.publishProgress(1);
                        refreshed = true;
                    }

                    // Counts only while armed. onProgressUpdate resets it to 0 on each redraw outside
                    // Result, except the periodic one, and to -1 in Result.
                    synchronized (this) {
                        if (this.elapsedSeconds != -1) {
                            this.elapsedSeconds++;
                        }
                        if (this.elapsedSeconds > this.timeoutSeconds) {
                            this.elapsedSeconds = -1;
                            // If findStep is still Fail when this redraw runs, rendering it
                            // restarts the count at 0, since Fail is not Result.
                            this.carrotUI.findStep = CarrotState.Fail;
                            this.publishProgress(1);
                            refreshed = true;
                        }
                    }
                    if (this.tickCounter < 0) {
                        // Skip the periodic redraw if this tick already published one, but still
                        // restart the count. It is published as 2, so it leaves the timeout
                        // count running.
                        if (!refreshed) {
                            this.publishProgress(2);
                        }
                        this.tickCounter = this.refreshPeriod;
                    }
                }
            } catch (Throwable t) {
                // A failure in a tick is logged, and the loop carries on with the next tick.
                Logger.logErrorTrace("PROJX", this.carrotUI.logTag, t);
            }
            try {
                // cancel(true) interrupts this sleep early, and the loop then sees isCancelled and
                // exits.
                Thread.sleep(500);
            } catch (InterruptedException ie) {
            }
        }
        // Reached only after cancellation, so AsyncTask calls onCancelled instead of
        // onPostExecute.
        return false;
    }

    /**
     * Runs on the UI thread. Values 1 (redraw) and 2 (periodic redraw) are handled, and anything
     * else does nothing.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            if (values[0] == 1 || values[0] == 2) {
                Logger.logDebug("PROJX", this.carrotUI.logTag, "carrot, ===: REFRESH_UI - " + this.carrotUI.findStep.name());
                // Every redraw outside Result, except the periodic one, restarts the timeout count
                // from 0.
                if (values[0] == 1 && this.carrotUI.findStep != CarrotState.Result) {
                    synchronized (this) {
                        this.elapsedSeconds = 0;
                    }
                }

                switch (this.carrotUI.findStep) {
                    case Disable:
                        // Disable and Idle both draw a thin gray, non-rotating ring at the full
                        // sweep amplitude. Only Disable also makes the ring visible.
                        this.carrotUI.standbyText.setText(R.string.carrot_findwifi);

                        this.carrotUI.circlingView.setVisibility(View.VISIBLE);
                        this.carrotUI.circlingView.setSweepAngle(carrotUI.circlingView.getSweepAmplitude());
                        this.carrotUI.circlingView.setAutoRotate(false);
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);
                        this.carrotUI.circlingView.setColor(carrotUI.context.getResources().getColor(R.color.gray_light));
                        this.carrotUI.circlingView.setStrokeWidth(carrotUI.context.getResources().getDimension(R.dimen.carrot_findline_thin));
                        this.carrotUI.circlingView.setPulsing(false);
                        break;
                    case Idle:
                        this.carrotUI.standbyText.setText(R.string.carrot_standby);

                        this.carrotUI.circlingView.setSweepAngle(carrotUI.circlingView.getSweepAmplitude());
                        this.carrotUI.circlingView.setAutoRotate(false);
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);
                        this.carrotUI.circlingView.setColor(carrotUI.context.getResources().getColor(R.color.gray_light));
                        this.carrotUI.circlingView.setStrokeWidth(carrotUI.context.getResources().getDimension(R.dimen.carrot_findline_thin));
                        this.carrotUI.circlingView.setPulsing(false);
                        break;
                    case Searching:
                        // The active states set the hold-off to 1, so changes arriving while they
                        // last are published at most once every two ticks.
                        this.progressState = 1;
                        this.carrotUI.findBlock.setEnabled(true);
                        if (this.carrotUI.tryNext) {
                            this.carrotUI.standbyText.setText(R.string.carrot_connection_findingNext);
                        } else {
                            this.carrotUI.standbyText.setText(R.string.carrot_connection_finding);
                        }

                        this.carrotUI.circlingView.setColor(carrotUI.context.getResources().getColor(R.color.white));
                        this.carrotUI.circlingView.setStrokeWidth(carrotUI.context.getResources().getDimension(R.dimen.carrot_findline_thick));
                        // 360 / 12 gives a 30 degree arc, spinning at speed 8.
                        this.carrotUI.circlingView.setSweepAngle(360.0f / 12.0f);
                        this.carrotUI.circlingView.setAutoRotate(true);
                        this.carrotUI.circlingView.rotationSpeed = 8.0f;
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);
                        this.carrotUI.circlingView.setPulsing(false);
                        break;
                    case Connecting:
                        this.progressState = 1;
                        this.carrotUI.standbyText.setText(R.string.carrot_connection_ing);

                        // Connecting switches the ring to automatic values and slows rotation to
                        // 3, keeping the color and width Searching set.
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_AUTO_VALUE);
                        this.carrotUI.circlingView.setAutoRotate(true);
                        this.carrotUI.circlingView.rotationSpeed = 3.0f;
                        break;
                    case Verifying:
                        this.progressState = 1;
                        this.carrotUI.standbyText.setText(R.string.carrot_connection_analysis);

                        this.carrotUI.circlingView.rotationSpeed = 5.0f;
                        this.carrotUI.circlingView.setSweepAngle(60.0f);
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);
                        break;
                    case Done:
                        // A hold-off of 0 falls to -1 on the next tick, so a pending change can go
                        // out right after Done or Cancel.
                        this.progressState = 0;
                        this.carrotUI.standbyText.setText(R.string.carrot_connection_done);

                        this.carrotUI.circlingView.rotationSpeed = 3.0f;
                        this.carrotUI.circlingView.setSweepAngle(80.0f);
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);
                        this.carrotUI.setFindStep(CarrotState.Result);
                        break;
                    case Cancel:
                        this.progressState = 0;
                        this.carrotUI.standbyText.setText(R.string.carrot_connection_canceling);

                        this.carrotUI.circlingView.rotationSpeed = 2.0f;
                        this.carrotUI.circlingView.setSweepAngle(80.0f);
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);
                        this.carrotUI.setFindStep(CarrotState.Result);
                        break;
                    case Fail:
                        // A hold-off of 2 keeps the failure text up for three ticks before another
                        // pending change can replace it.
                        this.progressState = 2;

                        this.carrotUI.circlingView.rotationSpeed = 3.0f;
                        this.carrotUI.circlingView.setSweepAngle(80.0f);
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);

                        this.carrotUI.standbyText.setTextColor(this.failTextColor);
                        // Tests networkTypeOrdinal against WiFi's ordinal, whereas the Result
                        // branch also checks networkType itself.
                        if (this.carrotUI.networkTypeOrdinal == NetworkType.WiFi.ordinal()) {
                            this.carrotUI.standbyText.setText(R.string.carrot_connection_failOtherWifi);
                        } else {
                            this.carrotUI.standbyText.setText(R.string.carrot_connection_fail);
                        }
                        this.carrotUI.setFindStep(CarrotState.Result);
                        break;
                    case CocoaFail:
                        this.progressState = 2;

                        this.carrotUI.circlingView.rotationSpeed = 3.0f;
                        this.carrotUI.circlingView.setSweepAngle(80.0f);
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);

                        this.carrotUI.standbyText.setTextColor(this.failTextColor);
                        this.carrotUI.standbyText.setText(R.string.carrot_connection_cocoaFail);

                        this.carrotUI.setFindStep(CarrotState.Result);
                        break;
                    case NoCandidate:
                        this.progressState = 2;

                        this.carrotUI.circlingView.rotationSpeed = 3.0f;
                        this.carrotUI.circlingView.setSweepAngle(80.0f);
                        this.carrotUI.circlingView.setMode(ChartMode.MODE_MANUAL_VALUE);

                        this.carrotUI.standbyText.setTextColor(this.failTextColor);
                        this.carrotUI.standbyText.setText(R.string.carrot_nocandidate);
                        this.carrotUI.setFindStep(CarrotState.Result);
                        break;
                    case Result:
                        synchronized (this) {
                            // Disarms the timeout for as long as the result is shown.
                            this.elapsedSeconds = -1;
                        }

                        this.carrotUI.circlingView.setAutoRotate(false);
                        this.carrotUI.circlingView.setSweepAngle(carrotUI.circlingView.getSweepAmplitude());
                        this.carrotUI.circlingView.setColor(carrotUI.context.getResources().getColor(R.color.green_a700));
                        this.carrotUI.circlingView.setStrokeWidth(carrotUI.context.getResources().getDimension(R.dimen.carrot_findline_thin));
                        this.carrotUI.circlingView.setPulsing(true);
                        this.carrotUI.standbyText.setTextColor(this.defaultTextColor);

                        // Cleared before the report is built, so later Result redraws skip the
                        // report until connectPending is set again.
                        if (this.carrotUI.connectPending) {
                            this.carrotUI.connectPending = false;
                            ArrayList<String> candidateBssids = new ArrayList<String>();
                            // Copied while holding apList's lock. Colons are removed, so
                            // "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                            synchronized (this.carrotUI.apList) {
                                for (ApEntry entry : this.carrotUI.apList) {
                                    candidateBssids.add(entry.bssid.replace(":", ""));
                                }
                            }
                            // Overwritten with the current time in whole seconds, which is then
                            // passed to the report.
                            this.carrotUI.retryCount = (int) (System.currentTimeMillis() / 1000);
                            // The first digit is 1 when networkTypeOrdinal is WiFi's. Inside that
                            // branch the second digit is 1 when networkType is WiFi and statusText
                            // matches the connected BSSID ignoring case, 2 when networkType is
                            // WiFi but they differ, and 0 when networkType is not WiFi. Outside
                            // it, the second digit is 1 when getConnectedBssid returns a non-empty
                            // string, else 0. logVersion is 1 whenever the second digit is not 0.
                            String typeCode = "";
                            if (this.carrotUI.networkTypeOrdinal == NetworkType.WiFi.ordinal()) {
                                if (this.carrotUI.networkType == NetworkType.WiFi) {
                                    typeCode = (this.carrotUI.statusText.equalsIgnoreCase(CarrotUI.getConnectedBssid(this.carrotUI))) ? "11" : "12";
                                    EventLogger.logVersion = 1;
                                } else {
                                    typeCode = "10";
                                    EventLogger.logVersion = 0;
                                }
                            } else {
                                if (CarrotUI.getConnectedBssid(this.carrotUI).length() > 0) {
                                    typeCode = "01";
                                    EventLogger.logVersion = 1;
                                } else {
                                    typeCode = "00";
                                    EventLogger.logVersion = 0;
                                }
                            }
                            EventLogger.getInstance(this.carrotUI.context);
                            AnalyticsReporter.addUbReport(EventLogger.carrotFindDone(typeCode, this.carrotUI.lastSearchTime, this.carrotUI.retryCount, candidateBssids).toMap());

                            if (this.carrotUI.listener != null) {
                                // The listener is told whether networkType is WiFi after the
                                // report has gone to AnalyticsReporter.
                                this.carrotUI.listener.onStateChanged(this.carrotUI.networkType == NetworkType.WiFi);
                            }
                        }

                        // With enabled false, the find block is disabled and only the plain find
                        // text is shown.
                        if (this.carrotUI.enabled) {
                            this.carrotUI.findBlock.setEnabled(true);
                            if (this.carrotUI.networkType == NetworkType.WiFi) {
                                this.carrotUI.standbyText.setText(R.string.carrot_findOtherWifi);
                                this.carrotUI.conInfo = this.carrotUI.wifiMgr.getConnectionInfo();
                                if (this.carrotUI.conInfo != null && this.carrotUI.conInfo.getBSSID() != null && this.carrotUI.conInfo.getSSID() != null) {
                                    // Keeps the last six hex digits, so "aa:bb:cc:dd:ee:ff"
                                    // becomes "ddeeff", and strips the quotes WifiManager puts
                                    // around SSIDs. When any part of the connection info is null,
                                    // bssid and ssid keep their earlier values.
                                    this.carrotUI.bssid = this.carrotUI.conInfo.getBSSID().replace(":", "").substring(6);
                                    this.carrotUI.ssid = this.carrotUI.conInfo.getSSID().replace("\"", "");
                                }
                            } else {
                                this.carrotUI.standbyText.setText(R.string.carrot_findwifi);
                            }
                        } else {
                            this.carrotUI.findBlock.setEnabled(false);
                            this.carrotUI.standbyText.setText(R.string.carrot_findwifi);
                        }
                        break;
                }
            }
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", this.carrotUI.logTag, t);
        }
    }

    @Override
    protected void onCancelled() {
        // Marks the task stopped, so isRunning returns false after cancellation.
        this.running = false;
        Logger.logDebug("PROJX", this.carrotUI.logTag, "carrot, ===: UIRefreshTask cancel");
        super.onCancelled();
    }
}
