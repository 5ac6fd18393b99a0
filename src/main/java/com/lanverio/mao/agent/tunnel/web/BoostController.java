package com.lanverio.mao.agent.tunnel.web;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.PowerManager;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.BbMode;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.agent.aat.web.database.BbSummaryDatabase;
import com.lanverio.mao.agent.aat.web.database.BbSummaryRecord;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.network.NetCallback;
import com.lanverio.mao.network.NetListener;
import com.lanverio.mao.overlay.BoostOverlay;
import com.lanverio.mao.overlay.OverlayMode;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Routes boosted downloads over the cellular network and tracks the booster state.
 */
public final class BoostController {

    // immutable/final objects

    /** Reference to the proxy manager */
    private final ProxyController callback;
    /** the overlay controller module */
    private final OverlayController overlay;

    /**
     * Local copy of our tag string
     */
    private final String tag = "XDownBooster@" + Integer.toHexString(hashCode());

    /** manager for BbSummary database */
    private final BbSummaryDatabase usageStore;

    /** Application context */
    private final Context context;

    /** Initial state of booster */
    private volatile BoostState state = BoostState.DISABLED;

    /** Network we are requesting a route on */
    private int networkId;

    /** Reference to the route manager. */
    private NetListener routeManager;

    /** Indicates if we were setup to use wifi only */
    private volatile boolean wifiOnly;

    /**
     * Indicates if the cellular network may be used for a boost.
     *
     * <br>NOTE: This is only set by
     * {@link BoostController#updateCellAvailability()}
     */
    private volatile boolean cellAvailable;

    /**
     * Set while a daily summary window is open, so repeated start or end calls to
     * updateDailySummary record only once.
     */
    public volatile boolean updating;
    /**
     * Wall-clock millis at which the current daily summary window opened.
     */
    public long startTime;
    /**
     * Mobile received bytes at window start; at window end, replaced by the bytes received during
     * the window. Never negative.
     */
    public long cellBytes;
    /**
     * Network callback object passed to the route manager.
     */
    private final NetCallback networkHandler;

    /**
     * Array of canonical package names for various system apps
     * the booster will consider to be 'user inactive'.
     */
    private String[] ignoredPackages = new String[] {
            "", /* placeholder for our package */
            "com.android.settings",
            "com.android.incallui"
    };


    /**
     * Null when no context was given; isUserInactive then skips the foreground-app lookup.
     */
    private ActivityManager activityManager;

    /**
     * Main constructor. All parameters are required.
     *
     * @param callback proxy controller interface.
     * @param overlay  overlay controller object.
     * @param context  application context.
     * @param handler  network handler object.
     */
    public BoostController(ProxyController callback, OverlayController overlay, Context context,
                           NetCallback handler) {
        this.callback = callback;
        this.overlay = overlay;
        this.context = context;
        this.networkHandler = handler;

        this.usageStore = BbSummaryDatabase.getInstance(context);

        // Taken from the stored policy type; updateCellAvailability reloads it each time the cell
        // checks pass.
        this.networkId = BbPolicy.getStoredType();

        if(this.context != null) {
            this.activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
            // Slot 0 gets our own package, so our app in the foreground counts as user inactive.
            this.ignoredPackages[0] = this.context.getPackageName();
        }

    }

    /**
     * Debug dump string
     * @return formatted string of state
     */
    @Override
    public final String toString() {
        return "XBoost[" + this.state + "]";
    }

    /**
     * Sets reference to network list object.
     * @param networkList the network list.
     */
    public final void setRouteManager(NetListener networkList) {
        this.routeManager = networkList;
    }

    /**
     * Updates the state object
     * @param newState the new state to set.
     */
    private void setState(BoostState newState) {

        // Only a real change is logged and reported, so setting the current state again sends no
        // event to the proxy controller.
        if(this.state != newState) {
            if(AgentConfig.isDebug()) {
                AmsLog.logInfo("PROJX", this.tag, "setState " + newState + " " + toString());
            }

            this.state = newState;
            this.callback.reportEvent(newState);
            // A boost's route coming up opens the day's summary window and its end closes it.
            if (newState == BoostState.ENABLED || newState == BoostState.DISABLED) {
                updateDailySummary(newState == BoostState.ENABLED);
            }
        }
    }

    /**
     * Gets the current state
     * @return booster state.
     */
    public final BoostState getState() {
        return state;
    }

    /**
     * Tests if boost state is {@link BoostState#ENABLED}
     * @return true if enabled, else false.
     */
    public final boolean isEnabled() {
        return state == BoostState.ENABLED;
    }

    /**
     * Tests if boost state is {@link BoostState#ENABLING}
     * @return true if enabling, else false.
     */
    public final boolean isEnabling() {
        return state == BoostState.ENABLING;
    }

    /**
     * Tests if boost state is {@link BoostState#ENABLED}
     * or {@link OverlayController#isBoosting()}
     * @return true if either holds, else false.
     */
    public final boolean isActive() {
        // True while the route is only ENABLING too, as long as the overlay has a boost running.
        return this.isEnabled() || overlay.isBoosting();
    }

    /**
     * Tests if if boost state is {@link BoostState#DISABLED}
     * @return true if disabled, else false.
     */
    public final boolean isDisabled() {
        return state == BoostState.DISABLED;
    }

    /**
     * Fetches the network ID the booster uses.
     *
     * @return the network ID
     */
    public final int getNetworkId() {
        return this.networkId;
    }

    /**
     * Attempts to route request to obtained network.
     *
     * @param owner object that owns the request
     *
     * @return true if the request was successfully routed, else false
     */
    public final boolean requestBoost(DownloadRequest owner) {

        // A null owner skips these filters; the overlay and the stop paths pass null.
        if(owner != null) {

            /* ignore downloads initiated internally or those to local addresses */
            if(owner.isInternal() || owner.isLocalAddress()) {
                return false;
            }
        }

        /* outside auto mode the overlay decides; if it does not allow the boost, schedule it */
        if((BoostOverlay.mode != OverlayMode.AUTO) && !overlay.showOverlay(owner)) {
            // showOverlay returns true only when the overlay is visible and boosting, so the first
            // requests only raise the overlay and are scheduled.
            this.callback.scheduleBoost(owner);
            return false;
        }

        // ENABLING and ENABLED return false: a route is already pending or up, so no second route
        // request is made.
        switch(state) {

            case ENABLING:
                break;

            case DISABLING:
            case DISABLED:


                // With the network already up, the route result is only logged and the state goes
                // straight to ENABLED without waiting for onRouteResult.
                if (routeManager.isAvailable(networkId)) {
                    int result = routeManager.useNetworkFeature(networkId, true, networkHandler);

                    if(AgentConfig.isDebug()) {
                        AmsLog.logInfo("PROJX", this.tag,
                                "started already net=" + result + " on " + owner);
                    }
                    setState(BoostState.ENABLED);
                    return true;

                } else {
                    int result = routeManager.useNetworkFeature(networkId, true, networkHandler);

                    if(AgentConfig.isDebug()) {
                        AmsLog.logInfo("PROJX", this.tag,
                                "started net=" + result + " on " + owner);
                    }
                    // A negative result means the request was refused: the state is unchanged and
                    // false is returned.
                    if (result >= 0) {
                        // Stays ENABLING until onRouteResult(true), or until onTimeout finds the
                        // network still inactive.
                        setState(BoostState.ENABLING);
                        return true;
                    }
                }
                break;

            case ENABLED:
                break;
        }

        return false;
    }

    /**
     * Attempts to stop a boost where we have requested one.
     *
     * @param owner object that owns the request.
     *
     * @return true if request was successful, else false
     */
    public final boolean stopBoost(DownloadRequest owner) {

        /* ignore downloads initiated internally */
        if(owner != null) {

            // Unlike requestBoost, local-address owners are not filtered here.
            if(owner.isInternal()) {
                return false;
            }
        }

        switch(state) {

            case ENABLING:
            case ENABLED:

                // Releases the route with the same network id and handler used to request it.
                int result = routeManager.useNetworkFeature(networkId, false, networkHandler);

                if(AgentConfig.isDebug()) {
                    AmsLog.logInfo("PROJX", this.tag,
                            "stopped net=" + result + " on " + owner);
                }

                // An accepted release waits in DISABLING for onRouteResult(false); a refused one
                // drops straight to DISABLED.
                if(result >= 0) {
                    setState(BoostState.DISABLING);
                    return true;
                }
                setState(BoostState.DISABLED);
                break;

            case DISABLED:
            case DISABLING:
                break;
        }

        return false;
    }

    /**
     * Called when a route request times out
     *
     * @param owner request object that timed out.
     */
    public final void onTimeout(DownloadRequest owner) {

        /* ignore downloads initiated internally. */
        if(owner != null) {
            if(owner.isInternal()) {
                return;
            }
        }

        // Only a network still inactive at timeout cancels the boost; an active one leaves the
        // state as is.
        boolean active = routeManager.isAvailable(networkId);

        if(AgentConfig.isDebug()) {
            AmsLog.logWarn("PROJX", this.tag, "timeout: net=" + active + " on " + owner);
        }


        if(!active) {
            // Null owner so stopBoost does not skip the call as internal.
            stopBoost(null);
            this.overlay.boostTimeOut2();
        }
    }

    /**
     * Called by the network handler when a route request has failed or
     * successfully completed.
     *
     * @param success TRUE if we were successful, else FALSE.
     */
    public final void onRouteResult(boolean success) {

        // A success outside ENABLING is only logged and never moves the state.
        if(success) {

            if(state == BoostState.ENABLING) {
                setState(BoostState.ENABLED);
                // Upload stats are reset only on the ENABLING to ENABLED step.
                callback.uploadStats.reset();
            } else {

                if (AgentConfig.isDebug()) {
                    AmsLog.logWarn("PROJX", this.tag,
                            "unexpected: " + success + " " + toString());
                }
            }
        } else {

            // Every failure ends in DISABLED; only a failure outside DISABLING is logged.
            if(state != BoostState.DISABLING) {

                if (AgentConfig.isDebug()) {
                    AmsLog.logWarn("PROJX", this.tag,
                            "unexpected: " + success + " " + toString());
                }
            }

            setState(BoostState.DISABLED);
        }
    }


    /**
     * Requests Host Based Route.
     */
    public final boolean requestRoute(String host) throws UnknownHostException {
        // log result of this request. slow lookups are additionally logged with
        // host/dns lookup timing details.
        boolean success = false;

        /* without a host there is nothing to route */
        if (host != null) {

            // A null host returns false without a lookup. A lookup failure propagates as
            // UnknownHostException. In debug, a total over 5000 ms is logged with both parts, e.g.
            // a 4200 ms lookup plus a 900 ms route gives 5100 ms.
            long start = System.currentTimeMillis();

            // get the address of the host
            InetAddress addr = InetAddress.getByName(host);

            long end1 = System.currentTimeMillis();

            // tell the cellular interface to try and route to the host
            success = routeManager.requestRoute(networkId, addr);

            long end2 = System.currentTimeMillis();

            if (AgentConfig.isDebug()) {

                if ((end2 - start) > 5000) {
                    WebManager.log("XDownBooster getByName(" + (end1 - start) + "m), requestRouteToHost(" + (end2 - end1) + "m) host : " + host);
                }

                AmsLog.logInfo("PROJX", this.tag,
                        "requestRouteToHost: " + success + " " + addr);
            }
        }
        return success;
    }


    /**
     * Requests Host Based Route for the host of a request.
     */
    public final boolean requestRouteToHost2(DownloadRequest request) {
        // request must be non-null; it is dereferenced before any check.
        try {
            boolean success = false;

            /* ignore downloads initiated internally or those to local addresses */
            if (request.isInternal() || request.isLocalAddress()) {
                return false;
            }

            String host = null;

            // A missing host leaves success false, so the method returns false.
            if (request.getHost() != null) {
                host = request.getHost().getHostName();
            }

            /* without a host there is nothing to route */
            if (host != null) {

                long start = System.currentTimeMillis();

                // get the address of the host
                InetAddress addr = InetAddress.getByName(host);

                long end1 = System.currentTimeMillis();

                // tell the cellular interface to try and route to the host
                success = routeManager.requestRoute(networkId, addr);

                long end2 = System.currentTimeMillis();

                if (AgentConfig.isDebug()) {

                    if ((end2 - start) > 5000) {
                        WebManager.log("XDownBooster getByName(" + (end1 - start) + "m), requestRouteToHost(" + (end2 - end1) + "m) host : " + host);
                    }

                    AmsLog.logInfo("PROJX", this.tag,
                            "requestRouteToHost: " + success + " " + addr);
                }
            }
            return success;
        } catch (Throwable t) {
            // rethrow checked lookup failures without declaring them
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
     * return type lets callers write 'throw', but the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Tests if the booster config allows it to run.
     *
     * @return true if we have a 'suitable' connection, else false
     */
    public final boolean isCellAvailable() {
        return cellAvailable;
    }

    /**
     * Attempts to validate that prerequisites to enable a boost
     * route request have been met.
     */
    public final void updateCellAvailability() {

        // Checks run in this order, and the first failing one leaves cellAvailable false. Only
        // when all pass is the network id reloaded and the cell marked available.
        if(BbPolicy.getMode() == BbMode.NONE) {

            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", this.tag, "no cell: mode");
            }

        } else if(!DeviceInfo.isSimReady()) {

            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", this.tag, "no cell: sime");
            }
            
        } else if(!DeviceInfo.isMobileDataEnabled()) {

            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", this.tag, "no cell: data");
            }

        } else if(DeviceInfo.isAirplaneModeOn()) {

            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", this.tag, "no cell: airplane");
            }

        } else if(wifiOnly && AgentPrefs.isOptionM001()) {

            // wifiOnly blocks the cell only when option M001 is set.
            if (AgentConfig.isDebug()) {
                AmsLog.logWarn("PROJX", this.tag, "no cell: myfi");
            }

        } else {
            this.networkId = BbPolicy.getStoredType();
            cellAvailable = true;
            return;
        }

        cellAvailable = false;
    }

    /**
     * Sets the value of the network list to use ONLY wifi or all networks.
     *
     * @param wifiOnlyAP true if connected through a wifi-only access point.
     */
    public final void setWifiOnly(boolean wifiOnlyAP) {
        // Availability is re-evaluated only when the flag actually changes.
        boolean prev = wifiOnly;
        wifiOnly = wifiOnlyAP;
        if (prev != wifiOnlyAP) {
            if (AgentConfig.isDebug()) {
                AmsLog.logDebug("PROJX", this.tag, "setWifiOnlyAP: " + prev + "->" + wifiOnlyAP);
            }
            updateCellAvailability();
        }
    }

    /**
     * Checks to see if the current foreground app is one of the system ignore list
     * or a local application.
     *
     * @return true if we SHOULD ignore, else false.
     */
    public final boolean isUserInactive() {

        String topActivityPackageName = null;

        try {
            if (this.context != null) {

                // a screen that is off counts as inactive.
                PowerManager pm;
                boolean idle = false;

                // Uses isInteractive from KITKAT_WATCH on, and isScreenOn before it.
                if ((this.context != null) && ((pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE)) != null)) {

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        idle = !pm.isInteractive();
                    } else {
                        idle = !pm.isScreenOn();
                    }
                }

                if (idle) {
                    return true;
                }

                // a shown keyguard counts as inactive.
                KeyguardManager km;
                boolean isKeyGuard = false;
                if ((this.context != null) && ((km = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE)) != null)) {
                    isKeyGuard = km.inKeyguardRestrictedInputMode();
                }

                if (isKeyGuard) {
                    return true;
                }


                if (this.activityManager != null) {
                    // From SDK 21 only our own processes are listed, so the first package of one
                    // of them in the foreground is taken; before that, the top activity of the
                    // latest task. No foreground process or an empty list returns false.
                    if (Build.VERSION.SDK_INT > 20) {
                        List<ActivityManager.RunningAppProcessInfo> processes = this.activityManager.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo process : processes) {
                            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                topActivityPackageName = process.pkgList[0];
                                break;
                            }
                        }
                    } else {
                        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                        ComponentName cn = tasks.get(0).topActivity;
                        topActivityPackageName = cn.getPackageName();
                    }
                }


                // the top package counts as inactive if it is one of the ignored
                // packages or a home launcher.
                if (topActivityPackageName != null) {

                    for (String str : this.ignoredPackages) {
                        if (topActivityPackageName.equals(str)) {
                            return true;
                        }
                    }


                    // Any package with an activity for the home intent counts as a launcher.
                    final Intent intent = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_HOME);
                    final List<ResolveInfo> packages = this.context.getPackageManager().queryIntentActivities(intent, 0);
                    for (final ResolveInfo info : packages) {
                        final String name = info.activityInfo.packageName;
                        if (topActivityPackageName.equals(name)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while probing is logged, and the user is reported as active.
            WebManager.logError("XDownBooster", e, true);
        }

        return false;
    }

    /**
     * true opens a daily summary window and false closes it. A repeated call in the same direction
     * does nothing, because of the updating flag.
     */
    public final void updateDailySummary(boolean enable) {

        long sCellBytes = 0L;


        if(enable == true) {
            if(this.updating == false) {
                this.updating = true;
                this.callback.resetBoostCount();

                if (AgentConfig.isDebug()) {
                    AmsLog.logDebug("PROJX", this.tag, "updateBBSummary start !!");
                }
                this.startTime = System.currentTimeMillis();
                // TrafficStats gives a negative value when unsupported; it is clamped to 0.
                this.cellBytes = TrafficStats.getMobileRxBytes();

                if(this.cellBytes < 0) this.cellBytes = 0;

                if (AgentConfig.isDebug()){
                    AmsLog.logInfo("PROJX", this.tag, "XDB6 dailyBBSummaryUpdate");
                }
                if(this.usageStore != null) {
                    this.usageStore.saveRecord(
                            new BbSummaryRecord(System.currentTimeMillis(), 1, 0L, 0L));
                }
            }

        } else {

            if(this.updating == true) {
                this.updating = false;

                long prevCellBytes = this.cellBytes;

                // Read before the boost count is reset below.
                long xCellBytes = this.callback.getBoostCount();
                // Received delta over the window, e.g. 5,000,000 at start and 7,500,000 now gives
                // 2,500,000. A counter reset that makes it negative is clamped to 0.
                this.cellBytes = TrafficStats.getMobileRxBytes() - this.cellBytes;

                if(this.cellBytes < 0) this.cellBytes = 0;

                sCellBytes = this.cellBytes;

                if (AgentConfig.isDebug()){
                    AmsLog.logInfo("PROJX", this.tag, "XDB6 dailyBBSummaryUpdate");
                }

                if(this.usageStore != null) {
                    this.usageStore.saveRecord(
                            new BbSummaryRecord(System.currentTimeMillis(), 0, xCellBytes, sCellBytes));
                }

                if(AgentConfig.isDebug()) {
                    AmsLog.logDebug("PROJX", this.tag,
                            "updateBBSummary end !! - xCellBytes : " + xCellBytes + " sCellBytes : " + sCellBytes + "   last sCellBytes : " + prevCellBytes);
                }

                if (sCellBytes < xCellBytes && Build.VERSION.SDK_INT < 20) {

                    if (AgentConfig.isDebug()) {
                        WebManager.log("XDownBooster[ERROR] xCellBytes(=" + xCellBytes + ") > sCellBytes(=" + sCellBytes
                                + ")  last sCellBytes : " + prevCellBytes);
                    }
                }
                // Counters are reset only after the closing record is saved.
                this.callback.resetDownloadCount();
                this.callback.resetBoostCount();
            }

        }



    }



    public final OverlayController getOverlay() {
        return  this.overlay;
    }



}
