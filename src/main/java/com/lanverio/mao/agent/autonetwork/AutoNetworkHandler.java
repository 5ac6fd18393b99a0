/*
 * Runs a Wi-Fi quality agent on a watchdog message-queue handler. The constructor builds the
 * components and passes this object to them as listener or host. System broadcasts, ticks and
 * queue messages are routed to them here. When Wi-Fi connects, scheduleCocoa asks the CocoaSession
 * for a check; the result callbacks (attach, attachWithOptions, onDisconnected, onCompleted,
 * onStateUpdated, onError) then update notifications and WifiDecider and either schedule the next
 * check or hand off to disconnectWifi. A PAUSED/RUNNING state, set only through setState, switches
 * the tick timer, the report listener and the user-context handler together. start must run before
 * stop3, because the broadcast receiver that stop3 unregisters is created in start.
 */
package com.lanverio.mao.agent.autonetwork;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.widget.Toast;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.aat.connection.ConnectionFactory;
import com.lanverio.mao.agent.tunnel.web.XBroadcast;
import com.lanverio.mao.agent.ans.AnsEvent;
import com.lanverio.mao.agent.ans.db.NetworkRecord;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.AgentEventListener;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.agent.carrot.CarrotEngine;
import com.lanverio.mao.agent.carrot.CarrotHost;
import com.lanverio.mao.agent.carrot.CarrotNetworkSource;
import com.lanverio.mao.agent.carrot.CarrotPhase;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;
import com.lanverio.mao.agent.wifi.ans.component.CarrotAction;
import com.lanverio.mao.agent.wifi.ans.component.CarrotAgent;
import com.lanverio.mao.agent.wifi.ans.component.CarrotControl;
import com.lanverio.mao.agent.wifi.ans.component.CarrotStability;
import com.lanverio.mao.agent.wifi.ans.component.CarrotTrigger;
import com.lanverio.mao.agent.wifi.ans.component.CheckTrigger;
import com.lanverio.mao.agent.wifi.ans.component.CocoaSession;
import com.lanverio.mao.agent.wifi.ans.component.ConnectorState;
import com.lanverio.mao.agent.wifi.ans.component.DownloadState;
import com.lanverio.mao.agent.wifi.ans.component.NotificationController;
import com.lanverio.mao.agent.wifi.ans.component.RecommendPausedState;
import com.lanverio.mao.agent.wifi.ans.component.RecommendState;
import com.lanverio.mao.agent.wifi.ans.component.SignalQuality;
import com.lanverio.mao.agent.wifi.ans.component.StateSnapshot;
import com.lanverio.mao.agent.wifi.ans.component.TaskListener;
import com.lanverio.mao.agent.wifi.ans.component.WifiConnector;
import com.lanverio.mao.agent.wifi.ans.component.WifiHistoryStore;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;
import com.lanverio.mao.agent.scan.db.ScanRecord;
import com.lanverio.mao.agent.carrot.events.CarrotEvent;
import com.lanverio.mao.agent.carrot.events.AnsDebugReport;
import com.lanverio.mao.agent.carrot.events.LogView;
import com.lanverio.mao.agent.usercontext.DailyUserContextReporter;
import com.lanverio.mao.agent.usercontext.UserContextManager;
import com.lanverio.mao.agent.usercontext.UserContextRecognition;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.WatchdogHandler;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.TrafficMonitor;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.network.NetListener;
import com.lanverio.mao.report.AnalyticsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Most public methods are callbacks from the components built in the constructor, which receive
 * this instance as their listener, host or control.
 */
public final class AutoNetworkHandler extends WatchdogHandler implements AgentEventListener, CarrotHost, CarrotControl, TaskListener, AnsCallback
{
    private static final String TAG = "PROJX";
    /**
     * Appends the identity hash in hex, so log lines from separate handler instances can be told
     * apart.
     */
    final String logTag;
    
    /**
     * Posted and re-posted through schedulePostStart and cancelled through cancelPostStart.
     */
    NamedRunnable postStartTask;
    /**
     * Posted one hour (3,600,000 ms) after a cellular check fails and the cocoa session is locked.
     */
    private NamedRunnable expireLockTask;

    /**
     * Set to 1 when a check is scheduled on Wi-Fi connect or for the carrot, and incremented after
     * each periodic reschedule in attach.
     */
    private int retryCount;
    Context context;

    CarrotAgent networkManager;
    WifiConnector policy;
    /**
     * The same store is handed to CarrotAgent, so the entries that start resets or extends are the
     * ones the agent sees.
     */
    public WifiHistoryStore recordStore;

    CocoaSession cocoaScheduler;
    
    WifiSessionReporter stateMachine;

    
    private TrafficMonitor trafficMonitor;    
    NotificationController notifier;
    private CarrotEngine carrotController;
    WifiDecider decider;

    private UserContextRecognition userContextRecognition;
    UserContextManager userContextManager;
    DailyUserContextReporter contextTracker;

    
    private NetListener networkProvider;
    private AgentUpdateListener messageSender;

    private PowerManager powerManager;
    private DisplayManager displayManager;
    private ActivityManager activityManager;
    
    private AnsDebugReport debugLogger;
    LogView statusLogger;

    private XBroadcast broadcast;

    /**
     * Reset to 0 on every screen-off and set to the current time when a check succeeds in attach.
     * onConnectStateChanged reads it to skip a screen-on check that falls within 3000 ms of that
     * time.
     */
    private long screenOffTime;
 
    /**
     * Together with stopTime, this gives the run time in seconds that stop3 adds to the
     * preferences; both fields are zeroed again afterwards.
     */
    private long startTime;
    private long stopTime;


    
    /**
     * The foreground package seen at the previous onScanStarted call. It starts empty, so the
     * first scan only records a package.
     */
    private String topPackageName;

    /**
     * While true, attachWithOptions will not disconnect Wi-Fi through the mobile-data branch and
     * falls through to a periodic check.
     */
    boolean deferred = false;


    @SuppressLint("InlinedApi")
    public AutoNetworkHandler(Context context, TaskScheduler scheduler, 
                    ConnectionFactory connections, 
                    NetListener networkProvider, 
                    AgentUpdateListener messageSender)
    {
        // Registers the handler name and scheduler with the watchdog base class, which owns
        // messageQueue and the tick timer used below.
        super("XANSHandler", scheduler);

        logTag = "XANSHandler@" +  Integer.toHexString(hashCode());
        
        postStartTask = new ScreenOnSetupTask(this, "XANSHandler:postStart");
        retryCount = 0;
        topPackageName = "";
        
        expireLockTask = new UnlockTask(this, "XANSHandler:expireLockingCocoa");

        // Runs before any component is built, because start and onConnectStateChanged later read
        // the BSSID and scan stores through AgentDatabases.
        AgentDatabases.init(context);

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Up to API 20 the screen state comes from PowerManager; on later versions it comes from
        // display states. Only one of the two managers is set, and start checks displayManager
        // first.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        else {
            displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        }

        this.context = context;
        this.networkProvider = networkProvider;
        this.messageSender = messageSender;

        // statusLogger exists only in debug builds that also have config A004, so every use of it
        // below is guarded by a null check. debugLogger can exist without it.
        if (AgentConfig.isDebug())
        {
           if (AgentPrefs.isConfigA004()) statusLogger = new LogView(context);
           debugLogger = new AnsDebugReport(context);
        }

        // The session posts on this handler's queue and reports check results back to this
        // instance.
        cocoaScheduler = new CocoaSession(context, messageQueue, connections, networkProvider, this);

        recordStore = new WifiHistoryStore();
        policy = new WifiConnector();
        networkManager = new CarrotAgent(context, messageQueue, networkProvider, this, statusLogger, debugLogger, recordStore, policy);
        // The field is still null at this point, so the engine is always created here and then
        // attached to the agent.
        if(carrotController == null)
        {
            carrotController = new CarrotEngine(this, context);
        }
        networkManager.setCarrotEngine(carrotController);

        notifier = new NotificationController(context, messageQueue, networkProvider, messageSender);

        trafficMonitor = new TrafficMonitor();
        
        AgentConfig.isEnabledByDefault();
        userContextRecognition = new UserContextRecognition(context);

        userContextManager = new UserContextManager(context, messageQueue, networkManager, userContextRecognition);

        contextTracker = new DailyUserContextReporter(context, messageQueue, networkProvider, debugLogger);

        // The reporter starts with the PAUSED listener to match the initial state field; setState
        // changes both from then on.
        stateMachine = new WifiSessionReporter(context, networkManager, trafficMonitor);
        stateMachine.setReportListener(PauseState.PAUSED);

        decider = new WifiDecider(context, stateMachine, statusLogger, debugLogger, this);

        startTime = 0;
        stopTime = 0;

        // Set AutoNetwork status instance.
        AgentLog.setStatus(this);
    }

    // Re-posts the post-start task after the given delay.
    void schedulePostStart(long delay)
    {
        // Removing before posting keeps at most one pending copy, so a second call replaces the
        // delay instead of adding another run.
        messageQueue.remove(postStartTask);
        messageQueue.postDelayed(postStartTask, delay);
    }

    /**
     * Drops a pending post-start task; does nothing if none is queued.
     */
    void cancelPostStart()
    {
        messageQueue.remove(postStartTask);
    }
    
    /**
     * Changed only through setState, so the tick timer and listeners stay consistent with it.
     */
    PauseState state = PauseState.PAUSED;


    /**
     * Applies the state's side effects on every call, even when the state is unchanged, so the
     * repeated calls elsewhere re-register the same listeners. In debug builds the status line
     * shows the state name, yellow for RUNNING and white otherwise.
     */
    private void setState(PauseState nextState)
    {
        state = nextState;
        if (AgentConfig.isDebug() && statusLogger != null)
        {
            int color = Color.WHITE;
            if (nextState == PauseState.RUNNING) color = Color.YELLOW;
            // This local shadows the field; the field has already been assigned above.
            String state = nextState.name();
            statusLogger.showStatus(CarrotEvent.STATE, state, color);
        }
        switch (nextState)
        {
            case PAUSED:
                setTickTimer(false);

                stateMachine.setReportListener(PauseState.PAUSED);
                
                AgentConfig.isEnabledByDefault();
                userContextManager.setIntentHandler(PauseState.PAUSED);
                    
                break;
            case RUNNING:
                setTickTimer(true);

                stateMachine.setReportListener(PauseState.RUNNING);
                
                AgentConfig.isEnabledByDefault();
                userContextManager.setIntentHandler(PauseState.RUNNING);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the PAUSED/RUNNING state last set through setState.
     */
    public final PauseState getState2()
    {
        return state;
    }

    /**
     * Delegates to the session, so the result reflects the check in flight, not this handler's own
     * state.
     */
    public final DownloadState getCocoaState()
    {
        return cocoaScheduler.getState();
    }

    @Override
    public final void onEvent(AgentContext context) {
        // Contexts without flag 1024 are dropped, with a warning only in debug builds.
        if (!context.hasFlag(1024)) {
            if (AgentConfig.isDebug()) {
                AgentLog.logWarning(TAG, logTag, "invalid target: " + context);
            }

            return;
        }

        switch (context.getType()) {
            case SYSTEM_EVENT: {

                Intent intent = context.getIntent();

                // Screen, user-present and custom state actions are posted as tasks on the queue
                // and handled later. Power, headset and Bluetooth changes go straight to
                // userContextManager on the calling thread.
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    messageQueue.post(new UserPresentTask(this, AnsEvent.USER_PRESENT.name(), AnsEvent.USER_PRESENT.ordinal()));

                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    ServiceEventLog.recordSelection(ServiceEvent.SCREEN_ON, this.context, "");

                    messageQueue.post(new ScreenOnTask(this, AnsEvent.SCREEN_ON.name(), AnsEvent.SCREEN_ON.ordinal()));

                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // Zeroing the time makes the next screen-on check pass the 3000 ms guard in
                    // onConnectStateChanged, since the current time minus 0 is far larger.
                    screenOffTime = 0;

                    ServiceEventLog.recordSelection(ServiceEvent.SCREEN_OFF, this.context, "");

                    messageQueue.post(new ScreenOffTask(this, AnsEvent.SCREEN_OFF.name(), AnsEvent.SCREEN_OFF.ordinal()));

                } else if (intent.getAction().equals("lanverio.intent.action.STATE")) {
                    // The original intent is passed into the task so that it can read the
                    // broadcast's extras.
                    messageQueue.post(new AnsStateBroadcastTask(this, AnsEvent.BROADCAST_ANS_STATE.name(), AnsEvent.BROADCAST_ANS_STATE.ordinal(), intent));

                } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                    if (AgentConfig.isDebug()) {
                        AgentLog.logDebug("PROJX", logTag, "UCTXLog" + ": ACTION_POWER_CONNECTED");
                    }
                    AgentConfig.isEnabledByDefault();
                    userContextManager.onPowerConnected();
                } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    if (AgentConfig.isDebug()) {
                        AgentLog.logDebug("PROJX", logTag, "UCTXLog" + ": ACTION_POWER_DISCONNECTED");
                    }
                    AgentConfig.isEnabledByDefault();
                    userContextManager.onPowerDisconnected();
                } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // A missing "state" extra defaults to 0 and is treated as unplugged; any
                    // positive value means plugged.
                    boolean isEarConnected = intent.getIntExtra("state", 0) > 0;
                    if (AgentConfig.isDebug()) {
                        AgentLog.logDebug("PROJX", logTag, "UCTXLog" + ": ACTION_HEADSET_PLUG = " + isEarConnected);
                    }
                    AgentConfig.isEnabledByDefault();
                    userContextManager.onEarConnectionChanged(isEarConnected);
                } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Stays -1 for STATE_DISCONNECTED, for unlisted states and for the ERROR
                    // default. STATE_CONNECTED, STATE_OFF and STATE_ON are all positive constants,
                    // so the check below forwards exactly those three.
                    int btOnOffState = -1;
                    AgentConfig.isEnabledByDefault();
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            break;
                        case BluetoothAdapter.STATE_CONNECTED:
                            btOnOffState = BluetoothAdapter.STATE_CONNECTED;
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            btOnOffState = BluetoothAdapter.STATE_OFF;
                            break;
                        case BluetoothAdapter.STATE_ON:
                            btOnOffState = BluetoothAdapter.STATE_ON;
                            break;
                    }

                    if (btOnOffState > 0) {
                        if (AgentConfig.isDebug()) {
                            AgentLog.logDebug("PROJX", logTag, "UCTXLog" + ": BLUETOOTH ACTION_STATE_CHANGED: " + btOnOffState);
                        }
                        userContextManager.onBluetoothChanged(btOnOffState);
                    }
                }
                break;
            }
            case X_REPORT: {
                // The daily try count is forwarded only when the report carries it; otherwise the
                // decider's count is left alone.
                if (context.hasValue(DataKey.X_BB_TRY_COUNT_INT)) {
                    int tryCount = context.getInt(DataKey.X_BB_TRY_COUNT_INT, 0);
                    decider.setDailyCount(tryCount);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs only while the tick timer is on, that is in RUNNING. It passes the monitor's current
     * Wi-Fi and mobile receive deltas to the session reporter.
     */
    @Override
    protected final void onTick()
    {
        AgentConfig.isDebug();
        stateMachine.on10SecTimer(trafficMonitor.getWifiRxDelta(), trafficMonitor.getMobileRxDelta());
    }

    @Override
    protected final void onMessage(Message message)
    {
        // message.what is read as a ServiceEvent ordinal, so senders must use a valid ordinal.
        // Only CARROT_SCAN has an effect here.
        ServiceEvent event = ServiceEvent.values()[message.what];

        switch (event)
        {
            case CARROT_SCAN:
                if(networkManager != null)
                    networkManager.runCarrotScan();
                break;

            default:
                break;
        }
    }

    @Override
    public final void start()
    {
        super.start();

        if(networkManager != null)
        {
            // The decider's last time is marked before the START trigger fires, so anything the
            // trigger leads to sees the fresh mark.
            decider.markLastTime();
            networkManager.startTrigger(CarrotTrigger.START);

        }

        if (statusLogger != null)
        {
            statusLogger.start();

            // The debug overlay colours follow the three XC options as they are at start.
            statusLogger.updateStateColors(AgentPrefs.isOptionXC1(),
                            AgentPrefs.isOptionXC0(), AgentPrefs.isOptionXC2());
        }

        decider.reset();
        stateMachine.start();

        AgentConfig.isEnabledByDefault();
        userContextManager.start();
        contextTracker.start();

        // Recorded for stop3, which turns the span into whole seconds.
        startTime = System.currentTimeMillis();
        stopTime = 0;

        // A new receiver is created on every start and registered under the handler name; stop3
        // unregisters it under the same name.
        broadcast = new XBroadcast(context, new AnsConfigReceiver(this));
        broadcast.register("XANSHandler", "X_ANSCONFIG");
        
        networkManager.refreshNetwork();
        
        MyWifiDatabase scanStore = AgentDatabases.getScanStore();
        // Iterates over a copy of the BSSID store, which getEntries takes under its lock.
        ArrayList<ScanRecord> records = AgentDatabases.getBssidStore().getEntries();

        boolean toReset;
        
        // For each stored BSSID record: if the scan store also knows that BSSID, the SSID's
        // history is reset. Otherwise, if the decider allows the AP, the record's scanMin is added
        // as connected time. For example, SSID "A" whose BSSID is missing from the scan store but
        // allowed, with scanMin 40, gets addConnectedTime("A", 40). Separately, every SSID the
        // agent does not track is tagged with its BSSID.
        for (int i = 0, end = records.size(); i < end; i++)
        {
            ScanRecord record = records.get(i);
            
            if (scanStore.containsBssid(record.bssid))
            {
                recordStore.resetEntry(record.ssid);
            }
            else
            {
                toReset = decider.isAllowedAp(record.bssid);
                
                if (toReset)
                {
                    recordStore.addConnectedTime(record.ssid, record.scanMin);
                }
            }
            if (!networkManager.isTrackedSsid(record.ssid))
            {
                recordStore.recordTag(record.ssid, record.bssid);
            }
        }

        boolean screenOn;
        // Any display whose state is not STATE_OFF, doze states included, counts as on. The loop
        // checks all displays without stopping early.
        if (displayManager != null) {
            screenOn = false;
            for (final Display display : displayManager.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
        }
        else {
            // On the legacy path, a missing PowerManager is treated as screen off.
            screenOn = powerManager != null ? powerManager.isScreenOn() : false;
        }

        // Screen on moves to RUNNING only if the network is enabled. Screen off repeats the
        // screen-off broadcast steps, but posts the cleanup task instead of the plain screen-off
        // task.
        if (screenOn) resumeIfScreenOn();
        else
        {
            screenOffTime = 0;
            ServiceEventLog.recordSelection(ServiceEvent.SCREEN_OFF, context, "");
            
            messageQueue.post(new ScreenOffCleanupTask(this, AnsEvent.SCREEN_OFF.name(), AnsEvent.SCREEN_OFF.ordinal()));
        }
    }

    @Override
    public final void stop3()
    {

        // Carrot work is stopped before the engine is destroyed, and option Z1 is cleared only
        // when an engine existed.
        networkManager.stopCarrot();

        AgentLog.logDebug(TAG, logTag, "carrot, XANSManager.stop()");

        if (carrotController != null)
        {
            carrotController.destroy();
            AgentPrefs.setOptionZ1(false);
        }

        AgentConfig.isEnabledByDefault();
        userContextRecognition.stop();
        userContextManager.stop();
        contextTracker.stop();

        if (cocoaScheduler != null) cocoaScheduler.stop("stop");

        if (networkManager != null) networkManager.release();

        if (statusLogger != null) statusLogger.stop();

        stopTime = System.currentTimeMillis();
        // Converts the run time to whole seconds. For example, start 1,000,000 ms and stop
        // 1,065,500 ms add 65 seconds; a run shorter than one second adds nothing.
        long delta = (stopTime - startTime) / 1000;
        if (delta > 0) AgentPrefs.addTimeX202(delta);
        
        startTime = 0;
        stopTime = 0;
        
        ApCandidate net = networkManager.getConnectedNetwork();
        // The reporter is given the candidate the agent still reports as connected, so it can
        // close out that network's session.
        stateMachine.stop(net);
        decider.stop();

        setTickTimer(false);
        setState(PauseState.PAUSED);
        notifier.release();

        setState(PauseState.PAUSED);

        super.stop3();

        broadcast.unregister("XANSHandler");

        super.stop3();
    }
   
    /**
     * Only ever moves to RUNNING. When the network is not enabled the current state is left
     * unchanged rather than paused.
     */
    public final void resumeIfScreenOn()
    {
        if (networkManager.isEnabledNetwork())
        {
            setState(PauseState.RUNNING);
        }
    }

    public final void pause2()
    {
        setState(PauseState.PAUSED);
    }
   
    @Override
    public final void onScanStarted()
    {
        String curPackageName = "";

        if (activityManager != null) {
            // From API 21 the foreground package is the first package of the first running app
            // process. Before that it is the top activity of the most recent task. It stays empty
            // if neither source gives one.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

                List<ActivityManager.RunningAppProcessInfo> recentTaskInfo = activityManager.getRunningAppProcesses();

                if (recentTaskInfo != null) {

                    String packageName = recentTaskInfo.get(0).pkgList[0];
                    curPackageName = packageName;

                }
            }
            else {
                if(((ActivityManager.RunningTaskInfo)activityManager.getRunningTasks(1).get(0)).topActivity != null){
                    String packageName = ((ActivityManager.RunningTaskInfo)activityManager.getRunningTasks(1).get(0)).topActivity.getPackageName();
                    curPackageName = packageName;
                }
            }
        }

        // The network is refreshed only when the foreground package changes away from one whose
        // name contains both "android" and "settings", and only if scanning is enabled. For
        // example, "com.android.settings" followed by "com.example.app" triggers a refresh; the
        // reverse does not.
        if(!topPackageName.equals(curPackageName)){
            if(topPackageName.contains("android") && topPackageName.contains("settings")){
                if(policy.isScanEnabled()){
                    networkManager.refreshNetwork();
                }
            }
            topPackageName = curPackageName;
        }
    }

    @Override
    public final void onCandidateSelected(ApCandidate net)
    {
        if (statusLogger != null && net != null)
        {
            StringBuilder msg = new StringBuilder();

            // Debug line: BSSID/SSID/frequency/channel, then the decider's level and policy, then
            // the policy's threshold divided by 1000 and labelled kbps, then the candidate's
            // score.
            msg.append(net.bssid).append('/').append(net.ssid).append('/').append(net.frequency).append('/').append(net.channel).append(' ')
                            .append(decider.getCurrentLevel().name()).append(' ').append(decider.getPolicy().name())
                             .append(' ').append(NetworkConfig.thresholds[decider.getPolicy().ordinal()] / 1000).append("kbps").append(".score:").append(net.score);

            statusLogger.showStatus(CarrotEvent.CURRENT_NETINFO, msg.toString(), 0);
        }

        trafficMonitor.sample();

        // Both rates are derived from receive deltas over the same sampled interval, using the
        // monitor's Mbps conversion.
        double wifiRate = TrafficMonitor.toMbps(trafficMonitor.getWifiRxDelta(), trafficMonitor.getInterval());
        double mobileRate = TrafficMonitor.toMbps(trafficMonitor.getMobileRxDelta(), trafficMonitor.getInterval());

        if (statusLogger != null)
        {
            StringBuilder msg = new StringBuilder();
            msg.append("W : ").append(String.format("%.2f", wifiRate)).append("\tM : ").append(String.format("%.2f", mobileRate));
            statusLogger.showStatus(CarrotEvent.SYSTEM_TRAFFIC, msg.toString(), 0);
        }
        
        // The decider is fed only when a candidate exists and the agent reports a connection. It
        // is told whether a cocoa check is in progress, so it can weigh the rate with that in
        // mind.
        if (net != null && networkManager.isConnected2())
        {
            decider.onSample(cocoaScheduler.isInProgress(), net, wifiRate);
        }
        if (AgentConfig.isDebug())
        {
            AgentLog.logVerbose(TAG, logTag, decider.getLevelHistory() + '/' + decider.getRssiHistory() + '/' + decider.getPeriodHistory());
        }
    }
    
    // Called when the BSSID has changed.
    @Override
    public final void onSwitchCandidate(String stateName, String connStateName, String detailsName, ApCandidate old, ApCandidate net)
    {
        if (AgentConfig.isDebug())
        {
            StringBuilder msg = new StringBuilder();
            msg.append("onBSSIDChanged ").append(stateName).append(' ').append(connStateName).append(' ').append(detailsName).append(' ').append(old);
            AgentLog.logDebug(TAG, logTag, msg.toString());
        }
        AgentConfig.isEnabledByDefault();
        // User context is given the previous candidate, while the decider is given both the old
        // and the new one.
        userContextManager.onWifiBssidChanged(old);
        
        decider.onBssidChanged(old, net);

        // A check still running for the old BSSID is stopped before a new one is scheduled with no
        // delay.
        if (cocoaScheduler.isInProgress())
        {
            cocoaScheduler.stop("onBSSIDChanged");
        }

        scheduleCocoa(0, CheckTrigger.BSSID_CHANGED);
    }

    @Override
    public final void onConnectStateChanged(int connectType, boolean connected, ApCandidate net, CarrotTrigger trigger)
    {
        // Negative connection types are ignored, and so are all changes while scanning is disabled
        // in the connector policy.
        if (connectType < 0) return;
        
        if (!policy.isScanEnabled()) return;
        
        if (AgentConfig.isDebug())
        {
            if ( carrotController != null) AgentLog.logDebug(TAG, logTag, "carrot, onNetworkChanged " + connectType + ' ' + connected + ' ' + net + ", isCarrotWorking?"
                        + carrotController.isNotified());
        }

        if (connected)
        {
            if (connectType == ConnectivityManager.TYPE_WIFI)
            {
                trafficMonitor.reset();
                this.networkManager.markConnected();
                decider.onWifiConnected(net, trigger);

                // The default is a WIFI_CONNECTED check after 1000 ms. START and SCREEN_ON
                // triggers wait 5000 ms and keep their own check trigger.
                long delay = 1000;
                CheckTrigger check = CheckTrigger.WIFI_CONNECTED;
                
                if (trigger != null)
                {
                    if (trigger == CarrotTrigger.START)
                    {
                        delay = 5000;
                        check = CheckTrigger.START;
                    }
                    else if (trigger == CarrotTrigger.SCREEN_ON)
                    {
                        delay = 5000;
                        check = CheckTrigger.SCREEN_ON;
                    }
                }

                // A screen-on check is skipped within 3000 ms of screenOffTime. For example, a
                // check that succeeded at 10,000 ms followed by a screen-on connect at 11,500 ms
                // gives 1,500 ms, so nothing is scheduled. After a screen-off broadcast zeroes the
                // time, the check always runs.
                if (check != CheckTrigger.SCREEN_ON || (System.currentTimeMillis() - screenOffTime) >= 3000)
                {
                    scheduleCocoa(delay, check);
                    retryCount = 1;
                }

           
                // With the carrot engine enabled, a pending cancel is cleared and the phase set to
                // CANCEL_DONE. Otherwise, if the engine was notified, the agent prepares the
                // carrot, enters the escaped status phase and schedules a CARROT check after 1000
                // ms.
                if (carrotController != null && carrotController.isEnabled())
                {
                    if(carrotController.isCancelPending())
                    {
                        if (AgentConfig.isDebug())
                        {
                            AgentLog.logError(TAG, logTag, "carrot, findCandidate() carrot cancel. return.");
                        }
                        carrotController.clearCancelPending();
                        networkManager.setPhase(CarrotPhase.CANCEL_DONE, "CANCEL_DONE");
                        if (statusLogger != null) statusLogger.showStatus(CarrotEvent.CARROT_STATE, "Cancel", 0xff00ff00);
                    }
                    else if (carrotController.isNotified())
                    {
                        networkManager.prepareCarrot();

                        networkManager.setPhase(CarrotPhase.CARROT_STATE, "\uac80\uc99d\uc911");
                        if (statusLogger != null) statusLogger.showStatus(CarrotEvent.CARROT_STATE, "\uac80\uc99d\uc911", 0xff00ff00);

                        delay = 1000;
                        scheduleCocoa(delay, CheckTrigger.CARROT);
                        retryCount = 1;
                    }

                }
                
                
                // net is dereferenced from here on, so this branch requires a non-null candidate
                // on Wi-Fi connect.
                net.score = 1;
                // Sums this SSID's stored records into one summary. Its scanMin then sets the
                // first notification state.
                ScanRecord record = AgentDatabases.getBssidStore().getSsidSummary(net.ssid);

                notifier.cancelAll();

                // Long-known SSIDs, with scanMin of 1800 or more, get scanMin/300 as the first
                // state value and -1 as the second; for example 2100 gives 7. Unknown SSIDs and
                // shorter histories get (1, 10).
                if (record != null && record.scanMin >= 1800)
                {
                    notifier.updateWifiState((int) ((record.scanMin / 300)), -1, net);
                }
                else
                {
                    notifier.updateWifiState(1, 10, net);
                }

                // The state is set to RUNNING unconditionally; resumeIfScreenOn then sets RUNNING
                // again if the network is enabled, which reapplies the same listeners.
                setState(PauseState.RUNNING);
                resumeIfScreenOn();
                
                
                // On a MyFi SSID that was not reached through screen-on, and with option Z3 set,
                // Bluetooth is switched off if it is on, and a toast says so.
                if (CarrotAgent.isMyFiSsid(net.ssid) && trigger != CarrotTrigger.SCREEN_ON)
                {
                    AgentLog.logDebug(TAG, logTag, "onMyfiConnected. isAutoBt? " + AgentPrefs.isOptionZ3());
                    if (AgentPrefs.isOptionZ3())
                    {
                        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (btAdapter != null && btAdapter.isEnabled())
                        {
                            btAdapter.disable();

                            AgentLog.logDebug(TAG, logTag, "onMyfiConnected. disable bluetooth");
                            String disableBT = context.getResources().getString(R.string.sub_bt_toast);
                            Toast.makeText(this.context, disableBT, Toast.LENGTH_SHORT).show();

                        }
                    }
                }

                // The overlay is sent only while the candidate is connecting and enabled and its
                // SSID is a MyFi SSID.
                if (net.wifiConfig == ConnectorState.CONNECTING && net.enabled)
                {

                    if (CarrotAgent.isMyFiSsid(net.ssid))
                    {
                        StatusMessage osdMessage = new StatusMessage(MessageType.X_OVERLAY);
                        osdMessage.putString(DataKey.OVERLAY_MESSAGE, "AutoConnectedOverlaySHOW");

                        messageSender.onUpdate(osdMessage, 0, 2097152);
                    }
                }

                AgentConfig.isEnabledByDefault();
                userContextManager.onWifiConnected();
            }
            else if (connectType == ConnectivityManager.TYPE_MOBILE)
            {
                decider.onIdle();
                networkManager.setPhase(CarrotPhase.NETWORK_TYPE, "mobile");
            }
            else if (connectType >= 2)
            {

                trafficMonitor.sample();
            }
        }
        else // disconnected
        {
            if (connectType == ConnectivityManager.TYPE_WIFI)
            {
                // The notification is reset only if it does not already show DISCONNECTED, which
                // avoids a redundant reset.
                if (notifier.getWifiStatus() != SignalQuality.DISCONNECTED)
                {
                    if (AgentConfig.isDebug())
                    {
                        AgentLog.logError(TAG, logTag, "onNetworkChanged called hideNoti");
                    }
                    notifier.resetWifiState();
                }

                cocoaScheduler.stop("onConnectivityChanged");

                decider.onDisconnected(net);

                AgentConfig.isEnabledByDefault();
                userContextManager.onWifiDisconnected();


                // Any running check is stopped and the state paused. The second call only
                // reapplies the same listeners.
                setState(PauseState.PAUSED);
                setState(PauseState.PAUSED);
            }
            else if (connectType >= 2)
            {
                trafficMonitor.sample();
            }
        }

        // Report network connect/disconnect
        ServiceEventLog.recordSelection(ServiceEvent.NETWORK_CHANGED, context, connectType+ " " + connected + " " + getNetworkDescription());

    }


    @Override
    public final void onConnected(StateSnapshot info)
    {
        // The cached candidate is refreshed first, so the notifications below show the network
        // currently connected.
        currentNetInfo = networkManager.getConnectedNetwork();
        if (info.trigger == CheckTrigger.RSSI_LOW || info.trigger == CheckTrigger.LS_LOW)
        {
            notifier.refreshNotification(currentNetInfo);
        }
        
        if (info.state == DownloadState.DOWNLOADING)
        {
           // Score is the speed divided by 0.15 and truncated. For example, 3.0 gives 20 and 0.3
           // gives 2. Only results below zero, such as speed -0.15 giving -1, are skipped.
           int score = (int) ((info.speed / 0.15));
           if (score >= 0)
           {
               notifier.updateScore(score, currentNetInfo);
               NotificationController.setScanScore(score, currentNetInfo);
           }
        }
        else if (info.state.ordinal() < DownloadState.DOWNLOADING.ordinal())
        {
            notifier.refreshNotification(currentNetInfo);
        }

        decider.onReport(info);
    }

    @Override
    public final void onDisconnected(StateSnapshot info)
    {
        NetworkConfig.isSupported();
        if (AgentConfig.isDebug()) AgentLog.logDebug(TAG, logTag, "onSuccess " + info);

        if (AgentConfig.isDebug() && info.connected)
        {
            String start = "alternative cocoa: ";
            if (networkManager.isConnected2()) start += networkManager.getWifiInfo().getSSID() + ' ' + networkManager.getWifiInfo().getBSSID();
            String detailMessage = start + info.trigger.name() + ' ' + String.format("%3.3f", info.averageSpeed) + '/' + info.elapsedTime;
            DebugReporter.reportOnce(detailMessage, false, 0, 1020206003L);
        }

        // Cellular-triggered results stop after the debug report. All others are logged as a
        // success, passed to the decider, and the decider is restarted.
        if (info.trigger != CheckTrigger.CHECK_CELLULAR)
        {
            logCocoaResult(info, true);

            decider.onCocoaSuccess(info);
            decider.start();
        }
    }

    @Override
    public final void onCompleted(StateSnapshot info)
    {
        // Every snapshot that reaches this callback is recorded to the event log and counted as a
        // failure by the decider, which is then restarted.
        if (AgentConfig.isDebug())
        {
            AgentLog.logDebug(TAG, logTag, "onException " + info);
        }
        ServiceEventLog.recordSelection(ServiceEvent.DECIDER_ACTION, context, "onException " + info);
        decider.onCocoaFail(info);
        decider.start();
    }


    // cellular check result
    @Override
    public final void onStateUpdated(StateSnapshot info, boolean succeed)
    {
        // Cellular check result: a failure locks the cocoa session and posts the unlock task one
        // hour later. In both cases, if Wi-Fi is still connected, the next periodic check is
        // scheduled using the decider's interval.
        if (succeed)
        {
            logCocoaResult(info, true);
            if (AgentConfig.isDebug()) AgentLog.logError(TAG, logTag, "CELLCO XCocoa server is alive:" + succeed);
        }
        else
        {
            logCocoaResult(info, false);

            cocoaScheduler.setLocked(true);
            
            if (AgentConfig.isDebug()) AgentLog.logError(TAG, logTag, "CELLCO XCocoa server is down: " + succeed);

            messageQueue.postDelayed(expireLockTask, 3600000);
        }
        
        if (AgentConfig.isDebug())
        {
            DebugReporter.reportOnce("checking cocoa server via CELLULAR: alive(" + succeed + ")", false, 0, 1020206003L);
        }

        if (networkManager.isConnected2()) scheduleCocoa(decider.getCocoaTime(), CheckTrigger.PERIODIC);
    }
    
    @Override
    public final void onError(StateSnapshot info)
    {
        if (AgentConfig.isDebug()) AgentLog.logDebug(TAG, logTag, "onNeedAuth " + info);
        ServiceEventLog.recordSelection(ServiceEvent.DECIDER_ACTION, context, "onNeedAuth " + info);
        // The auth notification uses the SSID from the agent's current WifiInfo, and the next
        // check follows in 60,000 ms.
        notifier.showAuthNotification(networkManager.getWifiInfo().getSSID());

        scheduleCocoa(60 * 1000, CheckTrigger.PERIODIC);
    }

    private void logCocoaResult(StateSnapshot info, boolean success)
    {
        // Non-cellular results show net info, first time, average speed and trigger, white on
        // success and red on failure, and only when the logger, snapshot and candidate all exist.
        // Cellular results show alive in blue or down in yellow.
        if (info.trigger != CheckTrigger.CHECK_CELLULAR)
        {
           ApCandidate net = networkManager.getConnectedNetwork();
           if (statusLogger != null && info != null && net!= null)
           {
               int color = Color.WHITE;
               if (!success) color = Color.RED;
               StringBuilder msg = new StringBuilder();
               msg.append(net.bssid).append('/').append(net.ssid).append('/').append(net.frequency).append('/').append(net.channel).append(':').append(info.firstTime)
                            .append('/').append(String.format("%.2f", info.averageSpeed)).append(' ').append(info.trigger);
               statusLogger.showStatus(CarrotEvent.COCOA_RESULT, msg.toString(), color);

               AgentLog.logDebug(TAG, logTag, "*** COCOA CHECK: [" + success + "]" + msg);
               
           }
        }
        else
        {
            if (statusLogger != null)
            {
                String message = null;
                int color = Color.BLUE;
                if (success)
                {
                    message = info.trigger + " Cocoa Svr is alive";
                }
                else
                {
                    message = info.trigger + " Cocoa Svr is down";
                    color = Color.YELLOW;
                }
                statusLogger.showStatus(CarrotEvent.COCOA_RESULT, message, color);
            }
        }
    }
    
    @Override
    public final void attach(StateSnapshot info)
    {
        // The check URL is passed to the carrot only while the engine's last state is the escaped
        // verification string.
        if(carrotController != null && (carrotController.getLastState() == "\uac80\uc99d\uc911"))
        {
            networkManager.updateCarrotUrl(info.url);
        }

        // Marks when a check last succeeded; onConnectStateChanged compares a screen-on connect
        // against this time.
        screenOffTime = System.currentTimeMillis();

        int threshold = decider.getRssiThreshold();
        
        ServiceEventLog.recordSelection(ServiceEvent.DECIDER_ACTION, context, "onCocoaResultSuccess " + info);
 
        // Same scoring as in onConnected, but using the average speed, for example 1.5 gives 10.
        int score = (int) (info.averageSpeed / 0.15);
        if (score >= 0)
        {
            currentNetInfo = networkManager.getConnectedNetwork();
            notifier.updateScore(score, currentNetInfo);
            NotificationController.setScanScore(score, currentNetInfo);
        }

        logCocoaResult(info, true);

        // The finished session is stopped and the decider restarted before the throughput sample
        // is recorded and the next check is chosen.
        cocoaScheduler.stop("onCocoaResultSuccess");
        decider.start();
        stateMachine.addThroughputSample(info);

        if (AgentConfig.isDebug() && info.connected)
        {

            DebugReporter.reportOnce("Alternative cocoa : access to www.daum.net total " + info.averageSpeed + " 1s " + info.speed, false, 0, 1020206003L);
        }

        int rssiValue = networkManager.getRssi();

        // Check again soon when the signal is just above the threshold
        if (rssiValue > -99 && rssiValue < -10)
        {
            // Only readings strictly between -99 and -10 are checked. The recheck runs when rssi +
            // 2 is still below the threshold. With threshold -75, rssi -78 gives -76 and a 1000 ms
            // RSSI_LOW check follows, without the retry increment. rssi -77 gives -75, which is
            // not below, so the periodic check is used.
            int dropLevel = rssiValue + 2;
            if (dropLevel < threshold)
            {
                scheduleCocoa(1000, CheckTrigger.RSSI_LOW);
                return;
            }
        }

        scheduleCocoa(decider.getCocoaTime(), CheckTrigger.PERIODIC);
        retryCount++;
    }

    @Override
    public final void attachWithOptions(StateSnapshot info, boolean cocoaSuccess, boolean silentMode)
    {
        // The RSSI_LOW flag both limits the quick double-check below and picks the failure reason
        // in disconnectWifi.
        boolean isRssi = (info.trigger == CheckTrigger.RSSI_LOW);


        ServiceEventLog.recordSelection(ServiceEvent.DECIDER_ACTION, context, "onCocoaResultFailed " + info);

        currentNetInfo = networkManager.getConnectedNetwork();
        // A failed check sets the shared scan score to 1 for the current network, then the session
        // is stopped and the estimate marked unknown.
        NotificationController.setScanScore(1, currentNetInfo);
        cocoaScheduler.stop("onCocoaResultFailed");

        decider.start();
        stateMachine.markEstimateUnknown();

        // Silent mode with a successful cocoa flag retries after 3000 ms. Otherwise a successful
        // flag retries after 500 ms, unless this was RSSI_LOW with more than 20,000 ms elapsed;
        // for example RSSI_LOW at 25,000 ms falls through to failure handling. Both retries keep
        // the original trigger.
        if (silentMode && cocoaSuccess)
        {
            scheduleCocoaWith(3000, CheckTrigger.DOUBLE_CHECK, info.trigger);
        }
        else if (cocoaSuccess && !(isRssi && networkManager.getElapsedTime() > 20000))
        {
            scheduleCocoaWith(500, CheckTrigger.DOUBLE_CHECK, info.trigger);
        }
        else
        {
            logCocoaResult(info, false);

            // During carrot verification a failure cancels the carrot and disconnects. If the
            // carrot had enabled Wi-Fi, Wi-Fi is switched off again, and nothing else is
            // scheduled.
            if(carrotController != null && (carrotController.getLastState() == "\uac80\uc99d\uc911"))
            {
                networkManager.setPhase(CarrotPhase.CARROT_STATE, "WiFi \ubd88\ub7c9");
                networkManager.cancelCarrot("cocoafail");
                if (statusLogger != null) statusLogger.showStatus(CarrotEvent.CARROT_STATE, "WiFi \ubd88\ub7c9", 0xff00ff00);
                StringBuilder msg = new StringBuilder();
                msg.append("carrot, onCocoaResultFailed(), enabledByCarrot ? ").append(networkManager.isEnabledByCarrot());
                AgentLog.logDebug(TAG, logTag, msg.toString());

                disconnectWifi(info, isRssi);

                if(networkManager.isEnabledByCarrot())
                {
                     
                    WifiManager wifiMgr = networkProvider.getWifiManager();
                    if (wifiMgr != null) wifiMgr.setWifiEnabled(false);
                }

                return;
            }

            // With config A202, only a TEST_DISCONNECT check is scheduled after 10,000 ms while
            // connected; the remaining branches are skipped.
            if (AgentPrefs.isConfigA202())
            {
                if (networkManager.isConnected2())
                {
                    scheduleCocoa(10000, CheckTrigger.TEST_DISCONNECT);
                }
                return;
            }

            // An allowed AP is kept without disconnecting or scheduling another check, unless the
            // failure came from RSSI_LOW.
            if (currentNetInfo != null && decider.isAllowedAp(currentNetInfo.bssid) && (info.trigger != CheckTrigger.RSSI_LOW))
            {
                return;
            }

            // With option XC1, Wi-Fi is disconnected only when mobile data can take over: SIM
            // ready, mobile data on, airplane mode off, and not deferred. Otherwise a periodic
            // check follows.
            if (AgentPrefs.isOptionXC1())
            {
                boolean simReady = DeviceInfo.isSimReady();
                boolean mobileDataEnabled = DeviceInfo.isMobileDataEnabled();
                boolean isAirplaneModeOff = !DeviceInfo.isAirplaneModeOn();

                if (simReady && mobileDataEnabled && isAirplaneModeOff && !deferred)
                {
                    disconnectWifi(info, isRssi);

                    return;
                }
            }
            scheduleCocoa(decider.getCocoaTime(), CheckTrigger.PERIODIC);
        }
    }

    private void disconnectWifi(StateSnapshot info, boolean isRssi)
    {
        ApCandidate net = networkManager.getConnectedNetwork();
        // A null candidate is passed as a null BSSID to the allow check.
        boolean trustedNetwork = decider.isAllowedAp(net == null ? null : net.bssid);
        FailureReason reason = FailureReason.RSSI;
        // This local shadows the field. Its value is a number of seconds used to set the recovery
        // time below.
        int retryCount;

        // Low signal and allowed APs use reason RSSI with the configured maximum retries.
        // Everything else uses COCOA_FAIL with an interval taken from the decider's current level.
        if (isRssi || trustedNetwork)
        {
            decider.getCurrentLevel();
            retryCount = NetworkConfig.getMaxRetries();
        }
        else
        {
            reason = FailureReason.COCOA_FAIL;
            retryCount = NetworkConfig.getInterval(decider.getCurrentLevel());
        }

        decider.setAnsOn();
        stateMachine.incrementCutWifiCount();

        if (networkManager.isConnected2())
        {
            StatusMessage overlay = new StatusMessage(MessageType.X_OVERLAY);
            overlay.putString(DataKey.OVERLAY_MESSAGE, "WillDisconnectOverlaySHOW");
            messageSender.onUpdate(overlay, 0, 2097152);
        }

        if (net != null && context != null)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(info).append(" | ").append(net.bssid);

            ServiceEventLog.recordSelection(ServiceEvent.DISABLE_NETWORK, context, msg.toString());
        }

        if (net != null && NetworkConfig.isCarrierAp(net.ssid, net.bssid))
        {
            recordStore.markRefreshed();
        }

        // The recovery time is now plus retryCount seconds; for example 30 gives 30,000 ms ahead.
        // The disconnect timer starts only if the agent accepts the recovery.
        if (networkManager.scheduleRecovery(net, (System.currentTimeMillis() + (retryCount * 1000)), reason, info))
        {
            notifier.startDisconnectTimer();
        }

    }

    
    /**
     * The candidate last read from the agent. It is re-read at the start of every callback that
     * uses it, so it is not expected to stay current in between.
     */
    private ApCandidate currentNetInfo;

    @Override
    public final void stop()
    {
        // Handles a low-signal report: it refreshes the notification, logs onLowRSSI, and starts
        // an immediate RSSI_LOW check unless one is already running.
        currentNetInfo = networkManager.getConnectedNetwork();
        notifier.refreshNotification(currentNetInfo);
        
        ServiceEventLog.recordSelection(ServiceEvent.DECIDER_ACTION, context, "onLowRSSI");

        if (!cocoaScheduler.isInProgress())
        {
            scheduleCocoa(0, CheckTrigger.RSSI_LOW);
            if (AgentConfig.isDebug()) AgentLog.logDebug(TAG, logTag, "onLowRSSI Started cstate :" + cocoaScheduler.getState());
        }
        else
        {
            if (AgentConfig.isDebug()) AgentLog.logDebug(TAG, logTag, "onLowRSSI Already Running cstate :" + cocoaScheduler.getState());
        }
    }

    @Override
    public final void pause()
    {
        
        // Acts only when the decider's level ordinal is at or below L1, then starts an immediate
        // LS_LOW check unless one is running.
        if (decider.getCurrentLevel().ordinal() <= LinkType.L1.ordinal())
        {
            ServiceEventLog.recordSelection(ServiceEvent.DECIDER_ACTION, context, "onLowLS");
            currentNetInfo = networkManager.getConnectedNetwork();
            notifier.refreshNotification(currentNetInfo);

            if (AgentConfig.isDebug()) AgentLog.logDebug(TAG, logTag, "onLowLS  cstate :" + cocoaScheduler.getState());

            if (!cocoaScheduler.isInProgress())
            {
                scheduleCocoa(0, CheckTrigger.LS_LOW);
            }
        }
    }

    @Override
    public final void reset()
    {
        if (AgentConfig.isDebug())
        {
            AgentLog.logDebug(TAG, logTag, "re-schedule cocoa w: s :" + cocoaScheduler.isScheduled() + " after : " + cocoaScheduler.getScheduledDelay());
        }
        decider.start();

        // A check that is already scheduled keeps its remaining delay but is re-scheduled as
        // PERIODIC_TRAFFIC; otherwise the decider's interval is used.
        if (cocoaScheduler.isScheduled())
        {
            scheduleCocoa(cocoaScheduler.getScheduledDelay(), CheckTrigger.PERIODIC_TRAFFIC);
        }
        else
        {
            scheduleCocoa(decider.getCocoaTime(), CheckTrigger.PERIODIC_TRAFFIC);
        }
    }


    @Override
    public final void setRange(int linkSpeed, int signalQuality)
    {
        currentNetInfo = networkManager.getConnectedNetwork();
        // The link speed and signal quality are passed to the notifier unchanged, together with
        // the freshly read candidate.
        notifier.updateWifiState(linkSpeed, signalQuality, currentNetInfo);
    }


    @Override
    public final void resume()
    {
        if (AgentConfig.isDebug())
        {
            AgentLog.logDebug(TAG, logTag, "onNetworkLevelChanged  cstate :" + cocoaScheduler.getState());
        }
        
        // Level change: the agent state is refreshed, any running check is stopped, and a
        // LEVEL_CHANGED check follows in 1000 ms.
        networkManager.refreshState();
        if (cocoaScheduler.isInProgress()) cocoaScheduler.stop("onNetworkLevelChanged");
        scheduleCocoa(1000, CheckTrigger.LEVEL_CHANGED);
    }

    @Override
    public final void refresh()
    {
        // Same sequence as a level change, but only while the network is enabled, and tagged
        // POLICY_CHANGED.
        if (networkManager.isEnabledNetwork())
        {
            networkManager.refreshState();
            
            if (cocoaScheduler.isInProgress()) cocoaScheduler.stop("onNetworkPolicyChanged");
            scheduleCocoa(1000, CheckTrigger.POLICY_CHANGED);
        }
    }

    @Override
    public final void onConnected()
    {
        // The Wi-Fi notification is reset only when the agent no longer reports a connection.
        if (!networkManager.isConnected2()) notifier.resetWifiState();
        if (AgentConfig.isDebug())
        {
            AgentLog.logError(TAG, logTag, "call onNetworkUnlock");
        }
    }

    @Override
    public final void onStability(CarrotStability reason)
    {
        if (AgentConfig.isDebug())
        {

            AgentLog.logError(TAG, logTag, "call onNetworkLock reason : " + reason + " disableNetwork : " + networkManager.getNetworkState() + '/' + networkManager.isEnabledNetwork() + '/'
                        + policy.isConnectingInTime());
        }
        switch (reason)
        {
            case UNSTABLE:
                if (!(networkManager.isEnabledNetwork() || policy.isConnectingInTime()))
                {
                }
                break;
            case DISABLE:
                // On DISABLE the disconnect timer starts only when the network is neither enabled
                // nor connecting within the connector's time limit.
                if (!(networkManager.isEnabledNetwork() || policy.isConnectingInTime()))
                {
                    notifier.startDisconnectTimer();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStatusChanged(String name, String message)
    {
         if (AgentConfig.isDebug())
         {
             AgentLog.logError(TAG, logTag, "call onRecommendation : " + name + " msg :" + message);
         }
         // The recommendation is shown, and the reporter records which name was recommended.
         notifier.showRecommendNotification(name, message);
         stateMachine.onRecommended(name);
    }

    @Override
    public final void onDisconnected()
    {
         if (AgentConfig.isDebug())
         {
             AgentLog.logError(TAG, logTag, "call onPauseRecommendation");
         }
         notifier.showPausedNotification();
    }

    @Override
    public final void onReset()
    {
         if (AgentConfig.isDebug())
         {
             AgentLog.logError(TAG, logTag, "call onHideStatusNotification");
         }
         notifier.resetWifiState();
    }

    @Override
    public final void onCancel()
    {
        // Acts only while a recommendation is showing; the cancel is then reported with false and
        // the reporter records it as ignored.
        if (notifier.getRecommendState() == RecommendState.RECOMMEND)
        {
            if (AgentConfig.isDebug()) AgentLog.logError(TAG, logTag, "call onHideRecommendNotification");
            notifier.resetRecommendState();
            
            AnalyticsReporter.enable();
            EventLogger.getInstance(context).newSession();
            AnalyticsReporter.addUbReport(EventLogger.recommandWifiCancel(false).toMap());

            stateMachine.onIgnored();
        }
    }

    
    @Override
    public final void onAction(CarrotAction action)
    {
        if (AgentConfig.isDebug())
        {
            AgentLog.logError(TAG, logTag, "call onHideRecommendNotificationByUser");
        }
        // The recommendation is always reset. A Cancel action is reported with true and counted as
        // ignored; any other action clears the reporter's pending SSID.
        notifier.resetRecommendState();
        if (action == CarrotAction.Cancel)
        {
            AnalyticsReporter.enable();
            EventLogger.getInstance(context).newSession();
            AnalyticsReporter.addUbReport(EventLogger.recommandWifiCancel(true).toMap());

            stateMachine.onIgnored();
        }
        else
        {
            stateMachine.clearPendingSsid();
        }
    }

    @Override
    public final void onFinished()
    {
         // The paused notification is reset only if it is currently in the RECOMMEND_PAUSED state.
         if (notifier.getPausedState() == RecommendPausedState.RECOMMEND_PAUSED)
         {
             if (AgentConfig.isDebug())
             {
                 AgentLog.logError(TAG, logTag, "call onHideRecommendPausedNotification");
             }
             notifier.resetPausedState();
         }
    }
    
    public final String getNetworkDescription()
    {
        StringBuilder result = new StringBuilder();
        // Builds "TYPE|SUBTYPE", then appends the SSID directly, then "|level|policy" for Wi-Fi.
        // For example, a Wi-Fi network with an empty subtype name and SSID HomeNet gives
        // "WIFI|HomeNet|<level>|<policy>". The result is empty when there is no active network.
        NetworkInfo network = networkProvider.getConnectivityManager().getActiveNetworkInfo();
        if (network != null)
        {
            int type = network.getType();
            result.append(network.getTypeName()).append('|').append(network.getSubtypeName());
            if (type == ConnectivityManager.TYPE_WIFI)
            {
                    WifiInfo net = networkProvider.getWifiManager().getConnectionInfo();
                    if (net != null)
                    {
                        String ssid = NetworkRecord.extractSsid(net.getSSID());
                        if (ssid != null) result.append(ssid);
                        if (decider != null) result.append('|').append(decider.getCurrentLevel()).append('|').append(decider.getPolicy());
                    }
            }
        }
        return result.toString();
    }

    /**
     * The three getters return the decider's RSSI, level and period histories in that order.
     */
    public final String getDecisionInfo()
    {
        return decider.getRssiHistory();
    }

    public final String getDecisionDetail()
    {
        return decider.getLevelHistory();
    }

    public final String getDecisionSummary()
    {
        return decider.getPeriodHistory();
    }

    @Override
    public final void onEnabledChanged(boolean enabled)
    {
        // Both directions update the reporter and the notifier's active flag; disabling also
        // resets the Wi-Fi notification.
        if (enabled)
        {
            stateMachine.onWifiEnabledByUser();
            notifier.setConnectionActive(enabled);
        }
        else
        {
            stateMachine.onWifiDisabledByUser();
            notifier.setConnectionActive(enabled);
            notifier.resetWifiState();
        }
    }

    @Override
    public final void onRecommendChanged(boolean enabled)
    {
        // Same handling as onEnabledChanged, but reported to the session reporter as a change made
        // by ANS rather than by the user.
        if (enabled)
        {
            stateMachine.onWifiEnabledByAns();
            notifier.setConnectionActive(enabled);
        }
        else
        {
            stateMachine.onWifiDisabledByAns();
            notifier.setConnectionActive(enabled);
            notifier.resetWifiState();
        }
    }

    private void scheduleCocoa(long delayMilis, CheckTrigger trigger)
    {
        int rssi = networkManager.getRssi();
        decider.getPolicy();
        NetworkConfig.getTimeout();
        // The trigger is passed as both the current and the original trigger, with the current
        // RSSI and a fixed final argument of 300,000.
        cocoaScheduler.schedule(delayMilis, trigger, trigger, rssi, 300000);
    }

    private void scheduleCocoaWith(long delayMilis, CheckTrigger trigger, CheckTrigger original)
    {
        int rssi = networkManager.getRssi();
        decider.getPolicy();
        // Keeps the failed check's original trigger for double-checks and uses the configured
        // timeout as the final argument.
        cocoaScheduler.schedule(delayMilis, trigger, original, rssi, NetworkConfig.getTimeout());
    }

    @Override
    public final CarrotNetworkSource getNetworkSource()
    {
        // The agent itself serves as the carrot's network source.
        return networkManager;
    }

    @Override
    public final void onCarrotStart()
    {
        AgentPrefs.recordIF200();
        if (statusLogger != null) statusLogger.showStatus(CarrotEvent.CARROT_STATE, "USER_DECIDED_TO_CHANGE_NETWORK", Color.WHITE);
        networkManager.clearCarrotState();
        // A carrot that is already running is marked not running and continued; otherwise a new
        // run is started.
        if(networkManager.isCarrotRunning())
        {
            networkManager.setCarrotRunning(false);
            networkManager.continueCarrot();
        }
        else
        {
            networkManager.startCarrot(true, "carrot - runCarrot()");
        }
    }

    @Override
    public final void onCarrotCancel()
    {
        if (AgentConfig.isDebug())
        {
            AgentLog.logError(TAG, logTag, "Carrot, onCancelCarrot().");
        }

        // The carrot state is cleared before the cancel request goes to the agent.
        networkManager.clearCarrotState();

        networkManager.cancelCarrot("cancelCarrot()");

    }

    public final void resetCarrot()
    {
        // Has no effect when no engine exists.
        if(carrotController!=null)
        {
            carrotController.notifyEngineCreated();
        }
    }
}
