/*
 * Bridges agent events and an on-screen overlay window. start fetches the window and inflater
 * services and inflates one view that holds three overlays. It registers those overlays with the
 * UI scheduler, creates the boost controller and listens for ACTION_X_OVERLAY broadcasts. Agent
 * events and broadcasts become tasks on the worker messageQueue, and those tasks read and change
 * shared fields such as overlays and overlayAdded, while the window view is added and removed
 * through the UI scheduler. start must run before stop or any refresh, since overlays, controller
 * and broadcast are only set there.
 */
package com.lanverio.mao.overlay;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.XUIBroadcast;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.AgentEventListener;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.WatchdogHandler;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.network.NetListener;

import java.util.ArrayList;
import java.util.Iterator;

// An interface between activities with actual GUI and an Agent
// receive a message from agent and display appropriate overlay
public final class OverlayManager extends WatchdogHandler implements AgentEventListener {

    private final Context context;

    // receives ACTION_X_OVERLAY broadcasts
    private XUIBroadcast broadcast;
    private NetListener statusListener;

    // fields for an overlay display
    WindowManager windowManager;
    /**
     * Built by RefreshVisibilityTask the first time the view is added, then reused for every later
     * add.
     */
    WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;

    /**
     * Single inflated view that hosts all registered overlays; it is added to and removed from the
     * window as a whole.
     */
    View overlayView;
    ArrayList overlays;
    /**
     * True from the moment an add is posted until a removal is posted or the add fails, so the
     * view is not added or removed twice.
     */
    boolean overlayAdded = false;
    
    BoostOverlay controller;
    /**
     * Created at field initialization, before start, so the controller built in start can report
     * state through it.
     */
    private OverlayCallback callback = new OverlayCallbackSender(this);

    final AgentUpdateListener messenger;
    final String logTag = NAME + "@" + Integer.toHexString(hashCode());
    private static final String NAME = "OverlayManager";

    /**
     * UI scheduler used for window changes and given to each overlay, while state tasks run on the
     * inherited worker messageQueue.
     */
    final TaskScheduler uiHandler;

    public OverlayManager(Context context, TaskScheduler ui, TaskScheduler worker, AgentUpdateListener update) {
        super(NAME, worker);
        uiHandler = ui;
        this.context = context;
        messenger = update;
    }

    @Override
    public final void start() {
        if (AgentConfig.isDebug())
            Logger.logDebug("PROJX", logTag, "start");
        super.start();

        windowManager = (WindowManager) context.getSystemService("window");
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        overlays = new ArrayList();

        // Inflated with no parent; it only gets one when AddViewTask adds it to the window.
        overlayView = inflater.inflate(R.layout.clean_wifi_overlay, null);

        // register overlays
        registerOverlay((WillDisconnectOverlay) overlayView.findViewById(R.id.disconnectOverlay));
        registerOverlay((BoostedOverlay) overlayView.findViewById(R.id.boostingOverlay));
        registerOverlay((AutoConnectOverlay) overlayView.findViewById(R.id.autoConnectOverlay));

        // statusListener is read here once, so a listener set after start never reaches the
        // controller.
        controller = new BoostOverlay(context, uiHandler, messageQueue, windowManager, callback, statusListener);

        // Listen intents sent from Overlays
        broadcast = new XUIBroadcast(context, new OverlayIntentReceiver(this));
        broadcast.startListening(NAME, "ACTION_X_OVERLAY");

        // setUp runs before the first refresh task is queued, and that task calls into the
        // controller.
        controller.setUp();
        // apply initial visibility
        refreshVisibility();
    }

    public final void stop() {
        if (AgentConfig.isDebug())
            Logger.logDebug("PROJX", logTag, "stop");

        hideOverlay();
        controller.hide();
        broadcast.stopListening(NAME);
        // Queued last on the worker queue, so refresh or message tasks posted earlier still run
        // before the base stop completes.
        messageQueue.post(new StopOverlayTask(this, NAME));
    }

    @Override
    protected final void onMessage(Message msg) {
        // Only arg1 0 is routed to the boost controller; every other value is ignored.
        switch (msg.arg1) {
            case 0:
                controller.handleMessage(msg);
                break;

            default:
                break;
        }
    }

    public final void setStatusListener(NetListener listener) {
        statusListener = listener;
    }

    // re-evaluates visibility for each overlay
    final void refreshVisibility() {
        // Posted to the worker queue, so callers such as the broadcast receiver do not run the
        // check on their own thread.
        messageQueue.post(new RefreshVisibilityTask(this));
    }

    final void refreshBoostState() {
        messageQueue.post(new BoostStateTask(this));
    }

    @Override // AgentEventListener
    public final void onEvent(AgentContext m) {
        // 2^21
        if (m.getCode() == 2097152) {
            // Only X_OVERLAY events with this code are queued, and the event object is handed to
            // the task as it is.
            switch (m.getType()) {
                case X_OVERLAY:
                    messageQueue.post(new OverlayMessageTask(this, m));
                    break;

                // ignore other overlay messages
                default:
                    break;
            }
        }
    }

    final void hideOverlay() {
        // HIDE_ALL reaches every overlay even when the window view was never added.
        dispatchAction("HIDE_ALL");

        if (overlayAdded) {
            if (AgentConfig.isDebug())
                Logger.logDebug("PROJX", logTag, "remove overlay !!");
            // The flag is cleared right away, not when the removal runs, so a following refresh
            // will post a new add.
            uiHandler.post(new RemoveViewTask(this));
            overlayAdded = false;
        }
    }

    final void dispatchAction(String action) {
        // Walks the overlays in registration order: disconnect, boosting, auto-connect.
        Iterator i = overlays.iterator();
        while (i.hasNext()) {
            Overlay o = (Overlay) i.next();
            o.onOtherEvent(action);
        }
    }

    private void registerOverlay(Overlay overlay) {
        // Each overlay gets the UI scheduler before it is listed, so before any action is
        // dispatched to it.
        overlay.setScheduler(uiHandler);
        overlays.add(overlay);
    }

    /**
     * When debug is on this logs through the error channel, and in every case it forwards the
     * message to DebugReporter with an XOverlay prefix.
     */
    public static void logInfo(String message) {
        if (AgentConfig.isDebug())
            Logger.logError("PROJX", NAME, message);
        DebugReporter.report("XOverlay: " + message);
    }

    /**
     * Called by StopOverlayTask from the worker queue as the last step of stop.
     */
    final void finishStop() {
        super.stop3();
    }

}
