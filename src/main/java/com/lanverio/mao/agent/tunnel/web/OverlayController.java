/*
 * Drives the boost overlay by posting X_OVERLAY status messages on messageBus and keeping the
 * overlayVisible and boosting flags that both the overlay and BoostController read. onOverlayEvent
 * moves the state: event 0 marks the overlay shown or ends a running boost, event 2 asks
 * BoostController for a boost and arms timer 1002, and event 1 tears everything down and saves an
 * OverlaySummaryRecord of the timing fields. BoostController.requestBoost calls showOverlay
 * outside AUTO mode to learn whether a download may be boosted. startBoost launches an
 * OverlayMonitorThread that polls the proxy counters for as long as boosting stays true. Timer
 * 1009 is shared by armShowTimer and hideOverlay.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.content.Context;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.agent.aat.web.database.OverlaySummaryDatabase;
import com.lanverio.mao.agent.aat.web.database.OverlaySummaryRecord;
import com.lanverio.mao.overlay.BoostOverlay;
import com.lanverio.mao.overlay.OverlayMode;

/**
 * One instance is paired with one BoostController through setBoostController, and both hold
 * references to each other.
 */
public final class OverlayController {

    // shared objects
    BoostController boostController;
    /**
     * reference to the timer object.
     */
    final TaskScheduler timer;
    /**
     * Reference to the Proxy Controller Object
     */
    final ProxyController callback;
    /**
     * reference to the agent update listener interface.
     */
    final AgentUpdateListener messageBus;

    // followed by other primitives
    /**
     * Whether a boost is running; keeps the monitor thread alive.
     */
    volatile boolean boosting;
    /**
     * Local copy of the overlay visible flag
     */
    private volatile boolean overlayVisible;
    /**
     * overlay monitor thread started flag
     */
    volatile boolean starting;
    /**
     * Boost data limit
     */
    Long dataLimit = 10*1024*1024L;
    /**
     * Wall-clock millis for one overlay showing, 0 when not reached; all are cleared by
     * resetTimes. The summary stores boostStartTime as the boost's start call, cellBytes as its
     * start and firstDataTime as its end.
     */
    public long shownTime;
    public long boostStartTime;
    public long cellBytes;
    public long hiddenTime;
    public long firstDataTime;

    // strings
    /**
     * Local copy of our tag string
     */
    final String tag = "XBoostOverlay@" + Integer.toHexString(hashCode());

    /**
     * Null when constructed without a context; each save checks for null first, so records are
     * then dropped.
     */
    private final OverlaySummaryDatabase overlaySummaryStore;

    /**
     * boostController is left null here, so setBoostController must be called before any event or
     * call that reaches it.
     */
    public OverlayController(ProxyController callback, Context context, TaskScheduler timer,
                             AgentUpdateListener messageBus) {

        this.callback = callback;
        this.timer = timer;
        this.messageBus = messageBus;
        if (context != null) {
            this.overlaySummaryStore = OverlaySummaryDatabase.getInstance(context);
        } else {
            this.overlaySummaryStore = null;
        }
    }

    public final void setBoostController(BoostController boostController) {
        this.boostController = boostController;
    }

    /**
     * Only ids 0, 1 and 2 are handled; any other id is ignored.
     */
    public final void onOverlayEvent(int eventId) {
        switch (eventId) {

            /**
             * The overlay reported an event
             *
             * There are two scenarios:
             * 		- the overlay was not shown yet: it is now shown
             * 		- the overlay is shown and boosting: the boosting is stopped
             */
            case 0:

                // A 0 while the overlay is visible but not boosting changes nothing.
                if (overlayVisible) {
                    if (boosting) {
                        boosting = false;
                        // The stop time is recorded as the boost's end; the monitor thread writes
                        // the same field when the data limit is hit.
                        this.firstDataTime = System.currentTimeMillis();
                        // Cancels the 6 s timer armed by event 2, since the boost ended first.
                        timer.cancel(1002);

                        if (boostController.isEnabled() || boostController.isEnabling()) {
                            if (AgentConfig.isDebug()) {
                                AmsLog.logDebug("PROJX", tag,
                                        "received message from BoostOverlay : boost stop");
                            }
                            boostController.stopBoost(null);

                            // The overlay is hidden here only when the score is 2 and the overlay
                            // is in manual test mode.
                            if ((this.callback.getScore() == 2)
                                    && (BoostOverlay.isManualTest() == true)) {
                                hideOverlay();
                            }
                        }
                    }
                } else {
                    if (AgentConfig.isDebug()) {
                        AmsLog.logDebug("PROJX", tag,
                                "received message from BoostOverlay : overlayed");
                    }
                    overlayVisible = true;

                    // Clearing first keeps times from an earlier showing out of this one's
                    // summary.
                    this.resetTimes();
                    this.shownTime = System.currentTimeMillis();
                }
                break;

            /**
             * User started a boost from the overlay screen
             */
            case 2:

                if (AgentConfig.isDebug()) {
                    AmsLog.logDebug("PROJX", tag,
                            "received message from BoostOverlay : boost start");
                }
                // Set before requestBoost because requestBoost, outside AUTO mode, asks
                // showOverlay, which returns true only when the overlay is visible and boosting;
                // with the flag still false the boost would be scheduled instead of started.
                boosting = true;


                // Counters restart at zero so the monitor thread's data limit counts only this
                // boost's traffic.
                callback.resetUploadCount();
                callback.resetDownloadCount();
                boostController.requestBoost(null);


            /**
             * Schedule a delayed timer event.
             */
                timer.schedule(1002, null, 6000L);
                // A non-zero value is what event 1 later takes as proof that a boost was asked
                // for.
                this.boostStartTime = System.currentTimeMillis();
                break;

            case 1:
                if (AgentConfig.isDebug()) {
                    AmsLog.logDebug("PROJX", tag,
                            "received message from BoostOverlay : removed overlay");
                }

                // The route is only stopped for a visible overlay, but boosting is cleared in
                // every case so the monitor loop ends.
                if (overlayVisible) {

                    if (boostController.isEnabled() || boostController.isEnabling()) {

                        if (AgentConfig.isDebug()) {
                            AmsLog.logDebug("PROJX", tag,
                                    "received message from BoostOverlay : boost stop");
                        }
                        boostController.stopBoost(null);
                    }
                    overlayVisible = false;
                }
                boosting = false;

                hiddenTime = System.currentTimeMillis();


                // If a boost was asked for and has not ended, the hide time is recorded as its
                // end.
                if((this.boostStartTime > 0) && (this.firstDataTime == 0)) {
                    // Example: shown at 1000, boost asked at 3000, hidden at 9000 with no stop
                    // seen gives firstDataTime 9000.
                    this.firstDataTime = hiddenTime;
                }

                // Copies are taken because resetTimes below zeroes the fields.
                long shownT = this.shownTime;
                long hiddenT = this.hiddenTime;
                long boostT = this.boostStartTime;
                long dataS = this.cellBytes;
                long firstT = this.firstDataTime;

                if(AgentConfig.isDebug()) {
                    AmsLog.logInfo("PROJX", tag, "XDB7 overlayBBSummaryUpdate");
                }

                if(this.overlaySummaryStore != null) {
                    this.overlaySummaryStore.saveRecord(
                            new OverlaySummaryRecord(shownT, hiddenT, boostT, dataS, firstT));
                }

                // Leaves all timing fields at zero, ready for the next showing.
                this.resetTimes();
                callback.resetUploadCount();
                callback.resetDownloadCount();

                break;
        }
    }

    /**
     * Returns true only when the overlay is visible and boosting; otherwise it blocks the owner
     * with 128, sends SHOW when hidden or TAP_ME when visible but idle, and returns false. A null
     * owner just skips the block.
     */
    public final boolean showOverlay(DownloadRequest owner) {
        if (overlayVisible == false) {

            // send overlay message
            if (owner != null) {
                owner.addBlock(128);
            }

            // Repeated calls inside the 10 s window send nothing: a call at 0 s sends SHOW, a call
            // at 4 s cancels and re-arms timer 1009 for 14 s and only logs a warning.
            if (armShowTimer()) {
                StatusMessage message = new StatusMessage(MessageType.X_OVERLAY);
                message.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_SHOW");
                messageBus.onUpdate(message, 0, 2097152);
            } else {
                if (AgentConfig.isDebug()) {
                    AmsLog.logWarn("PROJX", tag,
                            "overlap show message !!");
                }
            }
            return false;
        } else {
            if (boosting == true) {

                return true;

            } else {
                if (owner != null) {
                    owner.addBlock(128);
                }

                // Unlike the hidden case, a suppressed TAP_ME is dropped without a log.
                if (armShowTimer()) {
                    StatusMessage message = new StatusMessage(MessageType.X_OVERLAY);
                    message.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_TAP_ME");
                    messageBus.onUpdate(message, 0, 2097152);
                }

                return false;
            }
        }
    }


    /**
     * Does nothing when the overlay is already hidden.
     */
    public final void hideOverlay() {
        if (overlayVisible == true) {
            // send overlay message
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", tag, "send message : hide overlay");
            }
            overlayVisible = false;
            // Clearing boosting makes the monitor thread leave its loop after its current 800 ms
            // sleep.
            boosting = false;

            // A pending show timer is cancelled so it cannot fire for an overlay that is gone.
            if (timer.isScheduled(1009) == true) {
                timer.cancel(1009);
            }

            StatusMessage message = new StatusMessage(MessageType.X_OVERLAY);
            message.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_HIDE");
            messageBus.onUpdate(message, 0, 2097152);
        }
    }

    /**
     * Runs only outside AUTO mode and only while no monitor is running; starting is cleared by the
     * monitor when its loop ends or by clearStarting.
     */
    public final void startBoost() {
        if (!starting) {
            if (BoostOverlay.mode != OverlayMode.AUTO) {
                starting = true;
                // Holds the wall-clock millis of this call; event 0 and event 1 both clear it
                // through resetTimes.
                this.cellBytes = System.currentTimeMillis();
                StatusMessage message = new StatusMessage(MessageType.X_OVERLAY);
                message.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_BOOST_START");
                messageBus.onUpdate(message, 0, 2097152);

                // start monitor thread...
                Thread monitorThread = new Thread(new OverlayMonitorThread(this));
                // Daemon so the polling thread never keeps the process alive on its own; if
                // boosting is already false it exits at once and clears starting.
                monitorThread.setDaemon(true);
                monitorThread.start();
            }
        }
    }

    /**
     * Arms overlay show timer
     *
     * @return TRUE if no timer was pending and an overlay message should be sent, else FALSE
     */
    private boolean armShowTimer() {

        boolean rc = true;

        // A pending timer means a message went out within the last 10 s, so rc turns false to
        // suppress another.
        if (timer.isScheduled(1009) == true) {
            timer.cancel(1009);
            rc = false;
        }
        // Re-armed every call, so the 10 s window always counts from the latest request.
        timer.schedule(1009, 10000L);
        return rc;
    }

    private void resetTimes() {

        // Zero marks a time as not reached; event 1 relies on that for boostStartTime and
        // firstDataTime.
        this.shownTime = 0;
        this.boostStartTime = 0;
        this.cellBytes = 0;
        this.hiddenTime = 0;
        this.firstDataTime = 0;

    }

    /**
     * Called when tap_me image has been visible for timeout period.
     */
    public final void tapMeTimeout2() {

        // A running boost keeps the tap-me image up, so the timeout is ignored.
        if (boosting) {
            return;
        }

        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", tag, "XBoostOverlay tapMeTimeout()");
        }

        // Manual modes get an end message and keep the overlay; other modes hide it.
        if (BoostOverlay.isManual() || BoostOverlay.isManualTest()) {
            StatusMessage message = new StatusMessage(MessageType.X_OVERLAY);
            message.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_TAP_ME_END");
            messageBus.onUpdate(message, 0, 2097152);

        } else {
            hideOverlay();
        }
    }

    /**
     * Called when a session if usage from the booster has been closed.
     */
    public final void sessionClosed2() {

        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", tag, "XBoostOverlay sessionClosed()");
        }

        // Same split as the other timeouts: manual modes are told, other modes hide the overlay.
        if(BoostOverlay.isManual() || BoostOverlay.isManualTest()) {

            StatusMessage message = new StatusMessage(MessageType.X_OVERLAY);
            message.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_SESSION_CLOSED");
            messageBus.onUpdate(message, 0, 2097152);

        } else {
            hideOverlay();
        }
    }

    /**
     * Called when the boost has timed out.
     */
    public final void boostTimeOut2() {

        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", tag, "XBoostOverlay boostTimeOut()");
        }
        // Cleared before messaging so the monitor loop stops even in manual modes, where the
        // overlay stays visible; BoostController.onTimeout calls this after stopBoost.
        boosting = false;

        if (BoostOverlay.isManual() || BoostOverlay.isManualTest()) {

            StatusMessage message = new StatusMessage(MessageType.X_OVERLAY);
            message.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlayBOOST_TIMEOUT");
            messageBus.onUpdate(message, 0, 2097152);

        } else {

            hideOverlay();
        }
    }


    public final boolean isOverlayVisible() {
        return overlayVisible;
    }

    public final boolean isBoosting() {
        return boosting;
    }

    /**
     * Clearing ends the monitor thread's loop on its next check.
     */
    public final void clearBoosting() {
        boosting = false;
    }

    /**
     * Lets startBoost launch a new monitor even if the previous one has not yet cleared the flag.
     */
    public final void clearStarting() {
        starting = false;
    }
}
