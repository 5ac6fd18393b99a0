/*
 * Handles broadcasts for the agent: boot, shutdown, replacement of this app's own package, another
 * package's data being cleared, connectivity changes and a private alarm action. Every other
 * action goes to an optional IntentListener. The boot and replacement branches start the agent
 * service through APService when AgentPrefs.isAnyOptionXC() holds. The replacement branch also
 * resets a set of AgentPrefs values and rewrites the network and overlay settings from the current
 * defaults. Boot, shutdown and replacement zero TimeB006, which the alarm branch reads to detect
 * that AgentX stopped while that value was still set.
 */
package com.lanverio.mao.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.tunnel.web.NetworkMode;
import com.lanverio.mao.agent.tunnel.web.WebManager;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.app.base.APService;
import com.lanverio.mao.db.AgentDatabase;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.overlay.BoostOverlay;
import com.lanverio.mao.ui2.UiPrefs;

public class AgentReceiver extends BroadcastReceiver {
    /**
     * The identity hash in hexadecimal keeps log lines from different receiver instances apart.
     */
    private final String tag = "AgentReceiver" + '@'
            + Integer.toHexString(hashCode());

    /**
     * Receives every intent whose action matches none of the branches in onReceive; while it is
     * null, such intents are dropped.
     */
    private IntentListener listener;

    public final void setListener(IntentListener l) {
        listener = l;
    }

    /**
     * The filter holds only this one action (plus the package scheme for package actions), so
     * this registration delivers nothing else.
     */
    public final void register(Context ctx, String action) {
        IntentFilter filter = new IntentFilter(action);
        // Package broadcasts carry a package: URI and match only a filter with that scheme.
        if (action.startsWith("android.intent.action.PACKAGE_")) filter.addDataScheme("package");
        ctx.registerReceiver(this, filter);
    }

    /**
     * Android throws IllegalArgumentException if this receiver is not currently registered on ctx.
     */
    public final void unregister(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every failure, including a null action or missing intent data, is caught at the end and
        // logged, so nothing escapes onReceive.
        try {
            // AgentConfig is set up from the broadcast's context when nothing in this process has
            // done it yet.
            if (AgentConfig.getAppContext() == null)
                AgentConfig.initialize(context);
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (AgentPrefs.getContext() == null)
                    AgentPrefs.setContext(context);
                // Zeroing TimeB006 here and on shutdown keeps the alarm branch from counting a
                // value left from before a power cycle as an unexpected stop.
                AgentPrefs.setTimeB006(0);
                if (AgentPrefs.isAnyOptionXC() == true) {
                    // The returned ComponentName is used only for the debug log.
                    ComponentName cn =
                            APService.startAgentService(context,
                                    "AgentReceiver");
                    if (AgentConfig.isDebug() == true) {
                        Logger.start(context);
                        ServiceLog.logInfo ("PROJX", tag, "component(onBootComplete): " + cn);
                    }
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                if (AgentPrefs.getContext() == null)
                    AgentPrefs.setContext(context);
                AgentPrefs.setTimeB006(0);
            }
            else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // Package broadcasts carry data such as package:<name>, and only replacement of
                // this app itself is acted on; updates to other packages are ignored here.
                if (intent.getData().toString().endsWith(context.getPackageName()) == true) {
                    // UiPrefs is initialized only together with AgentPrefs, when this process had
                    // no AgentPrefs context yet.
                    if (AgentPrefs.getContext() == null) {
                        AgentPrefs.setContext(context);
                        UiPrefs.init(context);
                    }
                    if (AgentConfig.isDebug() == true) {
                        Logger.start(context);
                        ServiceLog.logInfo("PROJX", tag, "onPackageReplaced");
                    }
                    AgentPrefs.setTimeB006(0);
                    int state = AgentPrefs.getStateAX100();
                    // Stored preferences are restored only when StateAX100 is positive; zero or a
                    // negative value skips the restore.
                    if (state > 0) AgentPrefs.restorePreferences(context);
                    // Record update event
                    ServiceEventLog.recordSelection(ServiceEvent.UPDATED,
                            context, "");
                    AgentPrefs.setOptionB008(true);
                    AgentPrefs.clearOptionB017();
                    AgentPrefs.setCounterD009(System.currentTimeMillis());
                    AgentPrefs.setOptionB027(true);
                    AgentPrefs.setTimeB021(-1);
                    AgentPrefs.disableOptionB029();
                    // B018 is cleared only once the running version code has reached CodeB020. For
                    // example, with 120 stored, version 120 or 121 clears it and version 119 keeps
                    // it.
                    if (AgentPrefs.isOptionB018() == true &&
                            AgentConfig.getVersionCode() >= AgentPrefs.getCodeB020()) {
                        AgentPrefs.setOptionB018(false);
                        AgentPrefs.resetCodeB035();
                        AgentPrefs.setTextB034(null);
                    }
                    // Restore agent settings
                    AgentPrefs.resetPortAX102();
                    // The mode is stored by its enum name. The branches below then write the
                    // count, limit, config flag and four delay slots for that mode; for example,
                    // ECONOMY gives 5 and 250, and FAST gives 3 and 1000. A mode outside these
                    // four leaves the previous values in place.
                    AgentPrefs.setModeA500(WebManager.defaultMode.name());
                    if (WebManager.defaultMode == NetworkMode.ECONOMY) {
                        AgentPrefs.setCountAX103(5);
                        AgentPrefs.setLimitAX104(250);
                        AgentPrefs.setConfigAX108(false);
                        AgentPrefs.setDelayAX109(0, 1000);
                        AgentPrefs.setDelayAX109(1, 500);
                        AgentPrefs.setDelayAX109(2, 500);
                        AgentPrefs.setDelayAX109(3, 500);
                    } else if (WebManager.defaultMode == NetworkMode.BALANCE) {
                        AgentPrefs.setCountAX103(4);
                        AgentPrefs.setLimitAX104(500);
                        AgentPrefs.setConfigAX108(false);
                        AgentPrefs.setDelayAX109(0, 1000);
                        AgentPrefs.setDelayAX109(1, 500);
                        AgentPrefs.setDelayAX109(2, 500);
                        AgentPrefs.setDelayAX109(3, 500);
                    } else if (WebManager.defaultMode == NetworkMode.FAST) {
                        AgentPrefs.setCountAX103(3);
                        AgentPrefs.setLimitAX104(1000);
                        AgentPrefs.setConfigAX108(false);
                        AgentPrefs.setDelayAX109(0, 1000);
                        AgentPrefs.setDelayAX109(1, 500);
                        AgentPrefs.setDelayAX109(2, 500);
                        AgentPrefs.setDelayAX109(3, 500);
                    } else if (WebManager.defaultMode == NetworkMode.ADAPTIVE) {
                        AgentPrefs.setCountAX103(4);
                        AgentPrefs.setLimitAX104(500);
                        AgentPrefs.setConfigAX108(true);
                        AgentPrefs.setDelayAX109(0, 0);
                        AgentPrefs.setDelayAX109(1, 0);
                        AgentPrefs.setDelayAX109(2, 0);
                        AgentPrefs.setDelayAX109(3, 0);
                    }
                    // Restore overlay settings
                    AgentPrefs.setModeA501(BoostOverlay.mode.name());
                    // The service is started only after all settings above have been written.
                    if (AgentPrefs.isAnyOptionXC() == true) {
                        ComponentName cn =
                                APService.startAgentService(context,
                                        "AgentReceiver");
                        if (AgentConfig.isDebug() == true) {
                            Logger.start(context);
                            ServiceLog.logInfo ("PROJX", tag, "component(onPackageReplaced): " + cn);
                        }
                    }
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
                if (AgentConfig.isDebug() == true)
                    Logger.logDebug ("PROJX", tag, "onPackageDataCleared intent = " + intent);
                // Reacts only when one hard-coded package's data is cleared, and marks that
                // package as not cell-allowed in AgentDatabase.
                if (intent.getData().toString().endsWith("com.kt.otv")) {
                    if (AgentConfig.isDebug() == true)
                        Logger.logDebug ("PROJX", tag, "onPackageDataCleared com.kt.otv data deleted  = " + intent);
                    // The database is initialized here because this branch can run without
                    // AgentService.initialize having done it; flushChanges then persists the
                    // change.
                    AgentDatabase.getInstance().initialize(context);
                    AgentDatabase.getInstance().setCellAllowed("com.kt.otv", false);
                    AgentDatabase.getInstance().flushChanges();
                }
            }
            else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean connected = false;
                // connected is true only for an active Wi-Fi network; mobile data or no network at
                // all is recorded as false.
                if (cm.getActiveNetworkInfo() != null)
                    connected = cm.getActiveNetworkInfo().getType() ==
                            ConnectivityManager.TYPE_WIFI;
                AgentDatabases.getTrafficStore().
                        recordTraffic(System.currentTimeMillis(), connected);
            }
            else if (intent.getAction().equals("lanverio.mao.intent.action.ALARM")) {
                if (AgentPrefs.getContext() == null)
                    AgentPrefs.setContext(context);
                // While AgentX runs, the alarm does nothing beyond an optional log.
                if (APService.isServiceRunning(context, "com.lanverio.mao.service.AgentX") == true) {
                    if (AgentConfig.isDebug() == true)
                        Logger.logVerbose ("PROJX", "Alarm", "running com.lanverio.mao.service.AgentX");
                } else {
                    // A nonzero TimeB006 while AgentX is not running counts as an unexpected stop.
                    // The value is zeroed so that stop is reported once, CounterD014 is
                    // incremented and all of this app's notifications are cancelled.
                    if (0L != AgentPrefs.getTimeB006()) {
                        AgentPrefs.setTimeB006(0);
                        AgentPrefs.incrementCounterD014();
                        DebugReporter.report("destroyed unexpectedly");
                        ((NotificationManager)
                                context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    }
                    // Then the alarm itself is cancelled. The PendingIntent matches an alarm only
                    // if it was scheduled with an equal Intent and request code 0.
                    if (AgentConfig.isDebug() == true) {
                        Logger.logVerbose("PROJX", "Alarm", "stop lanverio.mao.intent.action.ALARM");
                    }
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0, new Intent("lanverio.mao.intent.action.ALARM"), 0));
                }
            }
            else if (listener != null)
                listener.onIntent(intent);
        } catch (Throwable tr) {
            Log.e("PROJX", tag, tr);
        }
    }
}
