/*
 * Drives three system notifications for the Wi-Fi agent: id 4 shows the quality of the current
 * network, id 5 offers a recommended network with connect and dismiss actions, and id 6 reports
 * that recommendations are paused. Callers pass scores or events to updateScore, updateWifiState,
 * refreshNotification, showAuthNotification and startDisconnectTimer. Each maps its input to a
 * SignalQuality and calls setWifiStatus, which stores the status and posts notification 4 only
 * while the cached visible flag and screenOn are both true. The scheduler runs the visibility and
 * disconnect tasks that later reconcile this state. The constructor registers local broadcast
 * receivers, which release() must unregister, and the three RemoteViews are built once and updated
 * in place on every post.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.CarrotState;
import com.lanverio.cleanwifi.ui.XUIBroadcast;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.NotificationText;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.network.NetListener;
import com.lanverio.mao.report.AnalyticsReporter;

public final class NotificationController {
    final String logTag;
    Context context;
    TaskScheduler scheduler;
    NetListener sessionData;
    /**
     * The last pair given to setScores. refreshNotification reads currentScore, and updateScore
     * stores -1 here, so a refresh after updateScore always takes the low-score path.
     */
    private int currentScore;
    private int previousScore;
    /**
     * Both default to true. setWifiStatus posts only while screenOn is true, and
     * startDisconnectTimer needs both flags.
     */
    private boolean screenOn;
    private boolean connectionActive;
    private AgentUpdateListener eventSender;
    private RemoteViews statusView;
    private RemoteViews recommendationView;
    private RemoteViews pausedView;
    /**
     * Null until the first status is set, and NONE after resetWifiState. Both values stop
     * onVisibilityChanged and updateNotification from re-posting notification 4.
     */
    private SignalQuality wifiStatus;
    private RecommendState recommendState;
    private RecommendPausedState pausedState;
    private NotificationManager notificationManager;
    /**
     * Cached copy of AgentPrefs.isOptionX100(). updateNotification compares it with the live
     * preference to detect a visibility change that has not been applied yet.
     */
    boolean visible;
    String ssid;
    CarrotState uiState;
    /**
     * Text of the status notification's button, written into statusView on every status post. It
     * is empty until the constructor loads the find-Wi-Fi string.
     */
    String buttonLabel;
    /**
     * The same task instances are reused so the cancel-then-schedule calls in this class replace
     * an earlier pending run instead of adding another.
     */
    NamedRunnable visibilityTask;
    public NamedRunnable disconnectTask;
    private XUIBroadcast uiBroadcast;
    private BroadcastReceiver engineReceiver;
    /**
     * Both receivers are registered in the constructor through LocalBroadcastManager and
     * unregistered in release().
     */
    private BroadcastReceiver carrotReceiver;


    public NotificationController(Context context, TaskScheduler scheduler, NetListener sessionData, AgentUpdateListener eventSender) {
        // The identity hash in hex is appended so log lines from separate instances can be told
        // apart.
        this.logTag = "XNotification" + '@' + Integer.toHexString(this.hashCode());
        this.screenOn = true;
        this.connectionActive = true;
        this.ssid = "";
        this.uiState = CarrotState.Idle;
        this.buttonLabel = "";
        this.engineReceiver = new CarrotResultReceiver(this);
        this.carrotReceiver = new CarrotNotificationReceiver(this);
        this.visibilityTask = new VisibilityCheckTask(this);
        this.disconnectTask = new CarrotBlockingNotiTimeoutTask(this);
        this.context = context;
        this.scheduler = scheduler;
        // "notification" is the notification service name. The manager may still be null, so every
        // post and cancel below checks it first.
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
        this.sessionData = sessionData;
        this.eventSender = eventSender;
        this.statusView = new RemoteViews(context.getPackageName(), R.layout.cleanwifi_notification_status);
        this.recommendationView = new RemoteViews(context.getPackageName(), R.layout.cleanwifi_notification_recommendation);
        this.pausedView = new RemoteViews(context.getPackageName(), R.layout.cleanwifi_notification_paused);
        this.visible = AgentPrefs.isOptionX100();
        // The listener is registered under the name "XNotification", and release() passes the same
        // name to stopListening.
        this.uiBroadcast = new XUIBroadcast(context, new CarrotNotificationListener(this));
        this.uiBroadcast.startListening("XNotification", "ACTION_X_NOTIFICATION");
        // Clears every notification this app has posted, so the instance starts with none of ids 4
        // to 6 showing.
        this.cancelAll();
        this.buttonLabel = context.getString(R.string.carrot_findwifi);
        // The application context's LocalBroadcastManager delivers only in-process broadcasts, and
        // release() must unregister with the same manager or the receivers keep a reference to
        // this controller.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(this.carrotReceiver, new IntentFilter("carrot.notification"));
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(this.engineReceiver, new IntentFilter("com.lanverio.cleanwifi.carrot.ENGINE"));
    }

    // Re-reads the visibility preference and shows or hides the status notification accordingly.
    void onVisibilityChanged() {
        if (AgentConfig.isDebug()) {
            // The log assumes the flag flips; the preference read on the next line is what takes
            // effect.
            AgentLog.logError("PROJX", this.logTag, "visibility changed : " + this.visible + "->" + !this.visible);
        }
        this.visible = AgentPrefs.isOptionX100();
        if (this.visible) {
            // Re-posts only a status that was set and not reset. Unlike setWifiStatus, this path
            // does not check screenOn.
            if (this.wifiStatus != SignalQuality.NONE) {
                this.showStatusNotification(this.ssid);
            }
        } else {
            // Hiding keeps wifiStatus as it was, so turning visibility back on re-posts the same
            // status.
            this.cancelNotification(4);
        }
    }

    /**
     * Re-posts the status notification so it shows the current uiState and buttonLabel. Like
     * setWifiStatus, it posts only while visible with the screen on and a status set. When the
     * visibility setting has changed, the visibility task applies it instead.
     */
    static void updateNotification(NotificationController nc) {
        if (nc.visible != AgentPrefs.isOptionX100()) {
            nc.rescheduleVisibilityTaskSoon();
        } else if (nc.visible && nc.screenOn && nc.wifiStatus != null && nc.wifiStatus != SignalQuality.NONE) {
            nc.showStatusNotification(nc.ssid);
        }
    }

    /**
     * After a terminal carrot state, the button returns to "find other Wi-Fi" 2 s later.
     */
    static void releaseNotification(NotificationController nc) {
        // Each call schedules a new task object without cancelling earlier ones, so overlapping
        // calls each run.
        nc.scheduler.schedule(new CarrotFindOtherWifiTask(nc), 2000L);
    }

    /**
     * Starts the 20 s check that resets the status if Wi-Fi does not come back.
     */
    static void scheduleDisconnect(NotificationController nc) {
        // Cancelling first means repeated calls push the 20 s deadline back instead of queuing a
        // second run.
        nc.scheduler.cancel(nc.disconnectTask);
        nc.scheduler.schedule(nc.disconnectTask, 20000L);
    }

    /**
     * Runs the visibility check after 1.2 s. Cancelling first merges a burst of requests into a
     * single run.
     */
    void rescheduleVisibilityTaskSoon() {
        this.scheduler.cancel(this.visibilityTask);
        this.scheduler.schedule(this.visibilityTask, 1200L);
    }

    /**
     * Same as the short reschedule, but with a 3 s delay.
     */
    void rescheduleVisibilityTaskLater() {
        this.scheduler.cancel(this.visibilityTask);
        this.scheduler.schedule(this.visibilityTask, 3000L);
    }

    public final void release() {
        // Cancels notification 4 and sets the status to NONE; notifications 5 and 6 are left as
        // they are.
        this.resetWifiState();
        if (this.uiBroadcast != null) {
            this.uiBroadcast.stopListening("XNotification");
        }

        LocalBroadcastManager.getInstance(this.context.getApplicationContext()).unregisterReceiver(this.carrotReceiver);
        LocalBroadcastManager.getInstance(this.context.getApplicationContext()).unregisterReceiver(this.engineReceiver);
    }

    public final SignalQuality getWifiStatus() {
        return this.wifiStatus;
    }

    public final RecommendState getRecommendState() {
        return this.recommendState;
    }

    public final RecommendPausedState getPausedState() {
        return this.pausedState;
    }

    private void setScores(int prescore, int currentScore) {
        this.previousScore = prescore;
        this.currentScore = currentScore;
    }

    public final void setScreenOn(boolean on) {
        this.screenOn = on;
    }

    public final void setConnectionActive(boolean active) {
        this.connectionActive = active;
    }

    /**
     * Caps the score at 20 with no lower bound: 35 is stored as 20, and -3 stays -3. A null ap is
     * ignored.
     */
    public static void setScanScore(int score, ApCandidate ap) {
        if (score > 20) score = 20;
        if (ap != null) {
            ap.score = score;
        }
    }

    /**
     * When currentScore is above 16, prev 10 is passed so updateWifiState takes the rising branch
     * and shows MEDIUM (18 gives MEDIUM). Otherwise 1 and 15 are passed, which gives BAD and
     * leaves currentScore at 15, so later refreshes also show BAD.
     */
    public final void refreshNotification(ApCandidate ap) {
        if (ap != null) {
            if (this.currentScore > 16) {
                this.updateWifiState(10, this.currentScore, ap);
            } else {
                this.updateWifiState(1, 15, ap);
            }
        }

    }

    /**
     * A negative currentScore grades prevScore alone. Otherwise the status changes only when the
     * pair crosses 8 or 16. A pair on the same side, such as prev 10 and current 12, matches no
     * branch and leaves the status unchanged.
     */
    public final void updateWifiState(int prevScore, int currentScore, ApCandidate candidate) {
        // A null candidate throws here. The catch leaves ssid empty, and the null check below then
        // resets the status.
        try {
            this.ssid = "";
            if (candidate.ssid != null) {
                // Strips surrounding double quotes, so a quoted Home becomes Home. A value that is
                // a single quote character passes both tests, substring(1, 0) throws, and the
                // catch leaves ssid empty.
                if (candidate.ssid.startsWith("\"") && candidate.ssid.endsWith("\"")) {
                    this.ssid = candidate.ssid.substring(1, candidate.ssid.length() - 1);
                } else {
                    this.ssid = candidate.ssid;
                }
            }
        } catch (Exception e) {
            if (AgentConfig.isDebug()) {
                AgentLog.logInfo("PROJX", this.logTag, "SSID substring exception error on showNoti : " + e.toString());
            }
        }

        // A candidate whose bssid contains this pattern is handled like no candidate: the status is
        // reset and notification 4 is cancelled.
        if (candidate != null && !candidate.bssid.contains("00:00:00:00")) {
            this.setScores(prevScore, currentScore);
            // Example: prev 20 gives GOOD, prev 12 gives MEDIUM, prev 3 gives BAD, and prev -1
            // leaves the status unchanged.
            if (currentScore < 0) {
                if (prevScore > 16) {
                    this.setWifiStatus(SignalQuality.GOOD, this.ssid);
                } else if (prevScore > 8) {
                    this.setWifiStatus(SignalQuality.MEDIUM, this.ssid);
                } else if (prevScore != -1) {
                    this.setWifiStatus(SignalQuality.BAD, this.ssid);
                }
            } else if (currentScore < 16 && prevScore >= 16) {
                this.setWifiStatus(SignalQuality.GOOD, this.ssid);
            } else if (currentScore < 8 && prevScore >= 8) {
                this.setWifiStatus(SignalQuality.MEDIUM, this.ssid);
            } else if (currentScore >= 16 && prevScore < 16) {
                this.setWifiStatus(SignalQuality.MEDIUM, this.ssid);
            } else if (currentScore >= 8 && prevScore < 8) {
                this.setWifiStatus(SignalQuality.BAD, this.ssid);
            }
        } else {
            this.resetWifiState();
        }

    }

    /**
     * Grades a single score. It is stored as previousScore with currentScore set to -1, and the
     * ssid handling matches updateWifiState.
     */
    public final void updateScore(int score, ApCandidate candidate) {
        try {
            this.ssid = "";
            if (candidate.ssid != null) {
                if (candidate.ssid.startsWith("\"") && candidate.ssid.endsWith("\"")) {
                    this.ssid = candidate.ssid.substring(1, candidate.ssid.length() - 1);
                } else {
                    this.ssid = candidate.ssid;
                }
            }
        } catch (Exception e) {
            if (AgentConfig.isDebug()) {
                AgentLog.logInfo("PROJX", this.logTag, "SSID substring exception error on showNoti : " + e.toString());
            }
        }

        if (candidate != null && !candidate.bssid.contains("00:00:00:00")) {
            this.setScores(score, -1);
            // Only positive scores are sent on as an X_COCOA status message through eventSender.
            // The status is graded below either way.
            if (score > 0) {
                StatusMessage message = new StatusMessage(MessageType.X_COCOA);
                message.putInt(DataKey.X_COCOA_SCORE, score);
                eventSender.onUpdate(message, 0, 16384);
            }
            // 17 and up gives GOOD, 9 to 16 gives MEDIUM, -1 leaves the status unchanged, and any
            // other value, including 0, gives BAD.
            if (score > 16) {
                this.setWifiStatus(SignalQuality.GOOD, this.ssid);
            } else if (score > 8) {
                this.setWifiStatus(SignalQuality.MEDIUM, this.ssid);
            } else if (score != -1) {
                this.setWifiStatus(SignalQuality.BAD, this.ssid);
            }
        } else {
            this.resetWifiState();
        }

    }

    public final void resetWifiState() {
        // This log is not gated by isDebug, so it is written on every reset.
        AgentLog.logError("PROJX", this.logTag, "isShow : " + this.visible + "  isScreenOn : " + this.screenOn + "  state: " + this.wifiStatus + "->" + SignalQuality.NONE + " " + this.toString());
        this.wifiStatus = SignalQuality.NONE;
        this.cancelNotification(4);
    }

    public final void resetRecommendState() {
        AgentLog.logError("PROJX", this.logTag, "isShow : " + this.visible + "  state: " + this.recommendState + "->" + RecommendState.RECOMMEND_NONE + " " + this.toString());
        // NONE marks that no recommendation is showing, and cancelling id 5 removes it.
        this.recommendState = RecommendState.RECOMMEND_NONE;
        this.cancelNotification(5);
    }

    public final void resetPausedState() {
        AgentLog.logError("PROJX", this.logTag, "isShow : " + this.visible + "  state: " + this.pausedState + "->" + RecommendPausedState.RECOMMEND_PAUSED_NONE + " " + this.toString());
        // NONE marks that nothing is paused, and cancelling id 6 removes the ongoing paused
        // notification.
        this.pausedState = RecommendPausedState.RECOMMEND_PAUSED_NONE;
        this.cancelNotification(6);
    }

    public final void startDisconnectTimer() {
        // Skipped while the screen is off or the connection is inactive. setWifiStatus cancels
        // disconnectTask, so the schedule must come after it, or the new 20 s check would be
        // dropped at once.
        if (this.screenOn & this.connectionActive) {
            this.setWifiStatus(SignalQuality.DISCONNECTED, (String) null);
            scheduler.schedule(disconnectTask, 20000L);
        }
    }

    /**
     * A null ssid throws in startsWith; the catch sets an empty name, and the status still becomes
     * NEEDAUTH.
     */
    public final void showAuthNotification(String ssid) {
        String id;

        try {
            id = ssid;
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                id = ssid.substring(1, ssid.length() - 1);
            }
        } catch (Exception e) {
            if (AgentConfig.isDebug()) {
                AgentLog.logInfo("PROJX", this.logTag, "SSID substring Exception on showInitialAuthNoti : " + e.toString());
            }
            id = "";
        }

        // Goes through setWifiStatus, so the prompt appears only while visible and the screen is
        // on; otherwise the status is only stored.
        this.setWifiStatus(SignalQuality.NEEDAUTH, id);
    }

    public final void showRecommendNotification(String ssid, String BSSID) {
        if (AgentConfig.isDebug()) {
            AgentLog.logError("PROJX", this.logTag, "isShow : " + this.visible + " state: " + this.recommendState + "->" + RecommendState.RECOMMEND + " " + this.toString());
        }

        this.recommendState = RecommendState.RECOMMEND;
        NotificationData data;
        if (this.recommendState != null) {
            Intent intent = (new Intent(this.context, XNotificationReceiver.class)).putExtra("xnotification.receiver", "recommend.filter");
            // Every "#" in the localized description is replaced with the SSID.
            String description = NotificationText.getRecommendDescription(this.context, this.recommendState).replace("#", ssid);
            data = new NotificationData(5, 16, "Debug : " + BSSID, NotificationText.getRecommendTitle(this.context, this.recommendState), description, R.drawable.noticon_wifi_recommend, intent);
            if (this.notificationManager != null) {
                NotificationManager manager = this.notificationManager;
                int noticityId = data.id;
                String title = data.title;
                String internal = data.description;
                String str = data.debugTitle;
                int icon = data.icon;

                Intent userIntent = data.intent;
                // One bundle is reused. putExtras copies its entries into userIntent, so clearing
                // it and refilling it with CANCEL for the dismiss intent leaves the OK decision in
                // place.
                Bundle bundle = new Bundle();
                this.recommendationView.setImageViewResource(R.id.icon, icon);
                this.recommendationView.setTextViewText(R.id.title, title);
                this.recommendationView.setTextViewText(R.id.description, internal);
                bundle.putInt("user.decision", UserDecision.OK.ordinal());
                userIntent.putExtras(bundle);
                Intent cancel = new Intent(this.context, XNotificationReceiver.class);
                bundle.clear();
                bundle.putInt("user.decision", UserDecision.CANCEL.ordinal());
                cancel.putExtras(bundle);
                cancel.putExtra("xnotification.receiver", "recommend.filter");
                // PendingIntent matching ignores extras, so the separate request codes 11 and 12
                // keep the OK and CANCEL intents from replacing each other. 0x40000000 is
                // FLAG_ONE_SHOT, so each can be sent once.
                PendingIntent connectPendingIntent = 
                		PendingIntent.getBroadcast(this.context, 11, userIntent, 0x40000000);
                PendingIntent cancelPendingInent = 
                		PendingIntent.getBroadcast(this.context, 12, cancel, 0x40000000);
                this.recommendationView.setOnClickPendingIntent(R.id.btnConnect, connectPendingIntent);

                    // Vibrates, uses the highest priority, and is cleared when tapped. Swiping it
                    // away sends the cancel intent carrying the CANCEL decision.
                    Notification.Builder builder1 = new Notification.Builder(this.context).setContent(this.recommendationView).setSmallIcon(icon).setDefaults(2).setPriority(2).setOngoing(false).setAutoCancel(true).setDeleteIntent(cancelPendingInent);
                    // Debug builds show the "Debug : BSSID" title in place of the localized one.
                    if (AgentConfig.isDebug()) {
                        this.recommendationView.setTextViewText(R.id.title, str);
                    } else {
                        this.recommendationView.setTextViewText(R.id.title, title);
                    }

                    builder1.setTicker(title + "\n" + internal);
                    Notification notification = builder1.build();
                    manager.notify(noticityId, notification);
            }
        }

        // These analytics run even when no notification was posted because the manager was null: a
        // new event session, then a recommendation-alert report.
        AnalyticsReporter.enable();
        EventLogger.getInstance(this.context).newSession();
        AnalyticsReporter.addUbReport(EventLogger.recommandWifiAlert().toMap());

    }

    public final void showPausedNotification() {
        if (AgentConfig.isDebug()) {
            AgentLog.logError("PROJX", this.logTag, "isShow : " + this.visible + "  state: " + this.pausedState + "->" + RecommendPausedState.RECOMMEND_PAUSED + " " + this.toString());
        }

        this.pausedState = RecommendPausedState.RECOMMEND_PAUSED;
        NotificationData data;
        if (this.pausedState != null) {
            Intent intent = (new Intent(this.context, XNotificationReceiver.class)).putExtra("xnotification.receiver", "recommend.paused.filter");
            // The paused title is passed both as the debug title and as the title, with id 6.
            data = new NotificationData(6, 34, NotificationText.getRecommendPausedTitle(this.context, this.pausedState), NotificationText.getRecommendPausedTitle(this.context, this.pausedState), NotificationText.getRecommendPausedDescription(this.context, this.pausedState), R.drawable.noticon_wifi_recommend_paused, intent);
            if (this.notificationManager != null) {
                NotificationManager manager = this.notificationManager;
                int noticityId = data.id;
                String title = data.title;
                String internal = data.description;
                String ssid = data.debugTitle;
                int icon = data.icon;
                Intent userIntent = data.intent;

                this.pausedView.setImageViewResource(R.id.icon, icon);
                this.pausedView.setTextViewText(R.id.title, title);
                this.pausedView.setTextViewText(R.id.description, internal);
                Intent startApp = new Intent(this.context, AgentConfig.getMainActivityClass());
                // Tapping the body opens the main activity. Request code 13 with
                // FLAG_UPDATE_CURRENT (0x08000000) updates the extras of an existing matching
                // PendingIntent.
                PendingIntent mainPendingIntent = 
                		PendingIntent.getActivity(this.context, 13, startApp, 0x08000000);

                PendingIntent keepPendingIntent =
                		PendingIntent.getBroadcast(this.context, 14, userIntent, 0x40000000);
                this.pausedView.setOnClickPendingIntent(R.id.btnStopPause, keepPendingIntent);

                    // Ongoing and not auto-cancelled, so it stays until resetPausedState or
                    // cancelAll removes id 6.
                    Notification.Builder builder = new Notification.Builder(this.context).setContent(this.pausedView).setSmallIcon(icon).setDefaults(2).setPriority(2).setOngoing(true).setAutoCancel(false).setContentIntent(mainPendingIntent);
                    // setShowWhen exists from API 17; on older versions, when is set to 0.
                    if (17 <= android.os.Build.VERSION.SDK_INT) {
                        builder.setShowWhen(false);
                    } else {
                        builder.setWhen(0L);
                    }

                    builder.setTicker(title + "\n" + internal);
                    Notification notification = builder.build();
                    manager.notify(noticityId, notification);
            }
        }

    }

    /**
     * Every call first cancels a pending disconnect check, so a new status overrides a
     * DISCONNECTED timeout. The status is stored in both branches but posted only while visible
     * and the screen is on. NONE and any status not listed are stored without posting.
     * updateNotification or onVisibilityChanged can post a stored status later.
     */
    private void setWifiStatus(SignalQuality status, String ssid) {
        if (AgentConfig.isDebug()) {
            AgentLog.logError("PROJX", this.logTag, "isShow : " + this.visible + "  isScreenOn : " + this.screenOn + " state: " + this.wifiStatus + "->" + status + " " + this.toString());
        }
        scheduler.cancel(disconnectTask);
        if (this.visible && this.screenOn) {
            this.wifiStatus = status;
            switch (status) {
                case BAD:
                case MEDIUM:
                case GOOD:
                case DISCONNECTED:
                case UNKNOWN:
                case NEEDAUTH:
                    this.showStatusNotification(ssid);
                    break;
            }
        } else {
            this.wifiStatus = status;
        }

    }

    private void showStatusNotification(String ssid) {
        if (this.wifiStatus != null) {
            // This constant true is what goes into the "esfn" extra of the main-activity intent.
            boolean icon = true;

            int iconRes;
            switch (this.wifiStatus) {
                case BAD:
                    iconRes = R.drawable.noticon_wifi_good1;
                    break;
                case MEDIUM:
                    iconRes = R.drawable.noticon_wifi_good2;
                    break;
                case GOOD:
                    iconRes = R.drawable.noticon_wifi_good3;
                    break;
                case DISCONNECTED:
                    iconRes = R.drawable.noticon_wifi_blocked;
                    break;
                case UNKNOWN:
                    iconRes = R.drawable.noticon_wifi_checking;
                    break;
                case NEEDAUTH:
                    iconRes = R.drawable.noticon_wifi_auth;
                    break;
                default:
                    // Statuses with no icon, including NONE, get resource 0.
                    iconRes = 0;
            }

            Intent intent;
            NotificationData data;
            // Statuses at or after DISCONNECTED in SignalQuality's declared order get a title
            // without the SSID and open the main activity.
            if (this.wifiStatus.ordinal() >= SignalQuality.DISCONNECTED.ordinal()) {
                intent = new Intent(this.context, AgentConfig.getMainActivityClass());
                intent.putExtra("esfn", icon);

                data = new NotificationData(4, 34, null, NotificationText.getQualityTitle(this.context, this.wifiStatus), NotificationText.getQualityDescription(this.context, this.wifiStatus), iconRes, intent);
                this.postStatusNotification(data);
            } else {
                if (AgentConfig.isDebug()) {
                    AgentLog.logError("PROJX", this.logTag, "notification SSID : " + ssid);
                }

                // NEEDAUTH is built here rather than in postStatusNotification because tapping it
                // must send a broadcast to XNotificationReceiver, not start an activity. Its flags
                // of 16 make it auto-cancel.
                if (this.wifiStatus == SignalQuality.NEEDAUTH) {
                    intent = (new Intent(this.context, XNotificationReceiver.class)).putExtra("xnotification.receiver", "need.auth.filter");
                    data = new NotificationData(4, 16, null, ssid + " " + NotificationText.getQualityTitle(this.context, this.wifiStatus), NotificationText.getQualityDescription(this.context, this.wifiStatus), iconRes, intent);
                    if (this.notificationManager != null) {
                            NotificationManager manager = this.notificationManager;
                            int noticityId = data.id;
                            String title = data.title;
                            String internal = data.description;
                            String ssidTitle = data.debugTitle;
                            int icon0 = data.icon;
                            int flag = data.flags;
                            Intent mainIntent = data.intent;

                            this.statusView.setImageViewResource(R.id.icon, icon0);
                            this.statusView.setTextViewText(R.id.title, title);
                            this.statusView.setTextViewText(R.id.description, internal);

                            Intent carrotIntent = new Intent(this.context, XNotificationReceiver.class);
                            carrotIntent.putExtra("xnotification.receiver", "carrot.toggle.filter");
                            carrotIntent.setAction("carrot.toggle.filter");
                            PendingIntent carrotPendingIntent = 
                            		PendingIntent.getBroadcast(this.context, 1, carrotIntent, 0x08000000);
                            this.statusView.setOnClickPendingIntent(R.id.button, carrotPendingIntent);

                            this.statusView.setTextViewText(R.id.buttonTv, this.buttonLabel);
                            
                            PendingIntent mainPendingIntent =
                            		PendingIntent.getBroadcast(this.context, 10, mainIntent, 0x40000000);
                            
                            Notification.Builder builder = new Notification.Builder(this.context).setContent(this.statusView).setSmallIcon(icon0).setPriority(2).setOngoing(true);
                            if (17 <= android.os.Build.VERSION.SDK_INT) {
                                builder.setShowWhen(false);
                            } else {
                                builder.setWhen(0L);
                            }

                            if (flag == 16) {
                                builder.setAutoCancel(true);
                            } else {
                                builder.setAutoCancel(false);
                            }

                            if (mainIntent != null) {
                                builder.setContentIntent(mainPendingIntent);
                            }

                            Notification notification = builder.build();
                            manager.notify(noticityId, notification);
                    }
                } else {
                    // For the remaining qualities the title is the SSID, a space, and the quality
                    // title; a null SSID shows as "null".
                    intent = new Intent(this.context, AgentConfig.getMainActivityClass());
                    intent.putExtra("esfn", icon);
                    data = new NotificationData(4, 34, null, ssid + " " + NotificationText.getQualityTitle(this.context, this.wifiStatus), NotificationText.getQualityDescription(this.context, this.wifiStatus), iconRes, intent);
                    this.postStatusNotification(data);
                }
            }
        }

    }

    /**
     * Posts notification 4 with a tap intent that starts an activity (request code 0, updated in
     * place) and the shared toggle button. Flags of 16 make it auto-cancel; the value 34 passed by
     * every caller here keeps it until it is cancelled.
     */
    private void postStatusNotification(NotificationData data) {
        if (this.notificationManager != null) {
                NotificationManager manager = this.notificationManager;
                int noticityId = data.id;
                String title = data.title;
                String internal = data.description;
                String ssid = data.debugTitle;
                int icon = data.icon;
                int flag = data.flags;
                Intent mainIntent = data.intent;

                this.statusView.setImageViewResource(R.id.icon, icon);
                this.statusView.setTextViewText(R.id.title, title);
                this.statusView.setTextViewText(R.id.description, internal);
                PendingIntent mainPendingIntent =
                		PendingIntent.getActivity(this.context, 0, mainIntent, 0x08000000);
 
                Intent carrotIntent = new Intent(this.context, XNotificationReceiver.class);
                carrotIntent.putExtra("xnotification.receiver", "carrot.toggle.filter");
                carrotIntent.setAction("carrot.toggle.filter");
                PendingIntent carrotPendingIntent = 
                		PendingIntent.getBroadcast(this.context, 1, carrotIntent, 0x08000000);
                this.statusView.setOnClickPendingIntent(R.id.button, carrotPendingIntent);

                this.statusView.setTextViewText(R.id.buttonTv, this.buttonLabel);
                Notification.Builder builder = new Notification.Builder(this.context).setContent(this.statusView).setSmallIcon(icon).setPriority(2).setOngoing(true);
                if (17 <= android.os.Build.VERSION.SDK_INT) {
                    builder.setShowWhen(false);
                } else {
                    builder.setWhen(0L);
                }

                if (flag == 16) {
                    builder.setAutoCancel(true);
                } else {
                    builder.setAutoCancel(false);
                }

                if (mainIntent != null) {
                    builder.setContentIntent(mainPendingIntent);
                }

                Notification notification = builder.build();
                manager.notify(noticityId, notification);
        }

    }

    private void cancelNotification(int id) {
        if (this.notificationManager != null) {
            this.notificationManager.cancel(id);
        }

    }

    /**
     * Cancels every notification this app has posted through the manager, not only ids 4 to 6.
     */
    public final void cancelAll() {
        if (this.notificationManager != null) {
            this.notificationManager.cancelAll();
        }

    }
}
