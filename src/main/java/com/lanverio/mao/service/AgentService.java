/*
 * Runs the agent as an Android service built on APService, wiring its main and work handlers, its
 * broadcast receivers and a ServiceComponent engine together. initialize restores preferences,
 * gives the main handler a ServiceMessageHandler and the work handler a MessageRelayHandler, opens
 * the database, creates the engine, registers connectivity and screen receivers and starts usage
 * tracking. shutdown undoes these steps and then calls APService's own shutdown. Binding returns
 * the engine's binder for one action, start commands are forwarded to the engine, and the
 * notification follows AgentState changes made through updateNotification.
 */
package com.lanverio.mao.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.usage.UsageTracker;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.BuildType;
import com.lanverio.mao.agent.NotificationText;
import com.lanverio.mao.agent.SocketProvider;
import com.lanverio.app.base.APService;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.NotificationConfig;
import com.lanverio.mao.db.AgentDatabase;
import com.lanverio.mao.db.AppLimitManager;
import com.lanverio.mao.device.MatchMode;
import com.lanverio.mao.device.NameMatchFilter;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.log.StopEvent;

import java.io.File;

public class AgentService extends APService {
    /**
     * The identity hash keeps log lines of separate service instances apart.
     */
    final String tag = getServiceTag() + '@' + Integer.toHexString(hashCode());
    /**
     * volatile so that other threads see the engine once initialize sets it; it stays null if
     * initialize fails before creating it.
     */
    volatile ServiceComponent engine;
    ConnectivityManager connectivityManager;
    private final Handler.Callback serviceCallback = new ServiceMessageHandler(this);

    @Override
    public final String getServiceTag () { return "MaoService"; }

    private final Handler.Callback messageCallback = new MessageRelayHandler(this);

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

    /**
     * ConnectivityReceiver posts this on the main handler one second after the latest connectivity
     * change.
     */
    NamedRunnable tickListener = new WifiStateTask(this);

    NamedRunnable statusListener = new BoostStartTask(this);
    NamedRunnable eventListener = new BoostStopTask(this);
    /**
     * Starts as HIDDEN, so a first request for HIDDEN does nothing in updateNotification.
     */
    private AgentState state = AgentState.HIDDEN;

    static void notifyState(AgentService service, AgentState as, String tick) {
        service.updateNotification(as, null, null, tick);
    }

    /**
     * Deletes files in dir that match prefix and kind and were last changed more than 259,200,000
     * ms (3 × 24 × 3,600 × 1,000) ago. A null or unwritable dir, or a failed listing, deletes
     * nothing, and the result of each deletion is logged.
     */
    static void removeOldFiles(AgentService service, File dir, String prefix, MatchMode kind) {
        if (dir != null && dir.canWrite()) {
            File[] files = dir.listFiles(new NameMatchFilter(prefix, kind));
            if (files != null) {
                long now = System.currentTimeMillis();
                for (File file : files) {
                    // older than three days
                    if (259200000L < now - file.lastModified()) {
                        boolean deleted = file.delete();
                        ServiceLog.logDebug("PROJX", service.tag, "remove " + deleted + " " + file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Because updateNotification acts only on a state change, a second error while the state is
     * already ERROR shows no new text.
     */
    static void notifyError(AgentService service, String message) {
        Logger.logError("PROJX", service.tag, "error: " + message);
        service.updateNotification(AgentState.ERROR, message, message, null);
    }

    /**
     * Null until initialize has created the engine.
     */
    public final SocketProvider getAgent() {
        if (engine != null) return engine.getAgent();
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only intents with action lanverio.intent.action.AGENTX get a binder, and only once the
        // engine exists. Every other case, including a thrown error, returns null.
        try {
            ServiceLog.logInfo ("PROJX", tag, ".onBind(" + intent + ")");
            String iAction = intent.getAction();
            if (iAction != null && engine != null) {
                if (iAction.equals("lanverio.intent.action.AGENTX")) {
                    return engine.getBinder();
                }
            }
        } catch (Throwable tr) {
            DebugReporter.reportErrorDefault(tag, tr);
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Returning true makes Android call onRebind, not onBind, for later binds.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Messages 101/102 already ran shutdown (which stops the work handler) before stopSelf.
        if (getWorkHandler().isActive()) shutdown("destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Start commands reach the engine only if initialize created it; the return value always
        // comes from APService.
        if (engine != null)
            engine.onStartCommand(intent, flags, startId);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected final void initialize() {
        // All steps run in one try, so a failure at any step skips the remaining steps and is only
        // reported, and the service keeps what was already set up.
        try {
            super.initialize();
            // Uses the same StateAX100 rule that AgentReceiver applies on package replacement.
            if (AgentPrefs.getStateAX100() > 0) AgentPrefs.restorePreferences(getApplicationContext());
            // Both handler callbacks are set before the engine is built with these handlers.
            getMainHandler().setCallback(serviceCallback);
            getWorkHandler().setCallback(messageCallback);
            AgentDatabase.getInstance().initialize(getApplicationContext());
            // AppLimitManager is created only in commercial builds; shutdown closes it under the
            // same check.
            if (AgentConfig.isCommercial() == true) {
                AppLimitManager.getInstance(getApplicationContext());
            }
            engine = new ServiceComponent(this, getMainHandler(), getWorkHandler());
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
            // Usage tracking is opened before it starts and, in shutdown, stopped before it is
            // closed.
            UsageTracker.getInstance(getApplicationContext()).open();
            UsageTracker.getInstance(getApplicationContext()).startTracking();
        } catch (Throwable tr) {
            DebugReporter.reportErrorDefault(tag, tr);
        }
    }

    @Override
    protected final void shutdown(String message) {
        // A failure at any step skips the rest of this cleanup, but APService's shutdown below
        // still runs.
        try {
            ServiceEventLog.recordStop("PROJX", tag, StopEvent.DESTROY_BEGIN);
            AgentPrefs.setOptionB038(false);
            // Ids 1 to 7 are all cancelled, including ids 1 and 2, which updateNotification
            // cancels for hidden states.
            cancelNotification(1);
            cancelNotification(2);
            cancelNotification(3);
            cancelNotification(4);
            cancelNotification(5);
            cancelNotification(6);
            cancelNotification(7);
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(screenReceiver);
            UsageTracker.getInstance(getApplicationContext()).stopTracking();
            UsageTracker.getInstance(this).close();
            // Pending database changes are flushed before the engine is destroyed.
            AgentDatabase.getInstance().flushChanges();
            if (engine != null) engine.destroyAgent();
            if (AgentConfig.isCommercial() == true) {
                AppLimitManager.getInstance(getApplicationContext()).close();
            }
            // The task runs on a new thread named Remove, so shutdown does not wait for it.
            ExternalStorageScanTask task = new ExternalStorageScanTask(this, "MaoService");
            new Thread(task, "Remove").start();
            ServiceEventLog.recordStop("PROJX", tag, StopEvent.DESTROY_END);
            if (AgentConfig.isDebug() == true)
                ServiceLog.logDebug ("PROJX", tag, ServiceEventLog.dumpStopEvents());
        } catch (Throwable tr) {
            DebugReporter.reportErrorDefault(tag, tr);
        }
        super.shutdown(message);
    }

    final void updateNotification(AgentState as, String title, String text,
                                  String tick) {
        AgentConfig.isFeatureOne();
        // Nothing happens unless the state changes. The new state is stored before the switch, so
        // HIDDEN, or a RESTING state that is not shown, is remembered even though no notification
        // appears.
        if (state != as) {
            // ongoing and no-clear; error notifications auto-cancel instead
            int notiFlags = 34;
            state = as;
            switch (as) {
                case RESTING:
                    // RESTING shows a notification only when AgentConfig allows it; otherwise it
                    // cancels ids 1 and 2, as HIDDEN does.
                    if (!AgentConfig.isRestingNotificationShown()) {
                        cancelNotification(1);
                        cancelNotification(2);
                        return;
                    }
                    break;
                case HIDDEN:
                    cancelNotification(1);
                    cancelNotification(2);
                    return;
                case ERROR:
                    notiFlags = 16;
                    break;
                default:
                    break;
            }
            BuildType build = AgentConfig.getBuildType();
            if (title == null)
                title = AgentConfig.getAppLabel();
            // Non-commercial builds append the build type to the title; commercial builds leave a
            // trailing space instead.
            String noti_title =
                    getApplicationContext().getString(R.string.noti_title) + ' ' +
                    (build == BuildType.COMMERCIAL ? "" : build);
            if (text == null)
                text = NotificationText.getStateTitle(getApplicationContext(), as);
            // With tick "12s" and text "Running" the line reads "12s Running"; without a tick it
            // is just the text.
            String subTitle = tick != null ? tick + " " + text : text;
            NotificationConfig notiCfg = new NotificationConfig (notiFlags, title, noti_title,
                    subTitle, new
                    Intent(getApplicationContext(), AgentConfig.getMainActivityClass()));
            showNotification(notiCfg);
        }
    }
}
