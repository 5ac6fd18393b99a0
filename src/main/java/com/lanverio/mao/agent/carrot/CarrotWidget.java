/*
 * Home-screen widget provider that shows the progress of a carrot run and starts the AgentX
 * service with the CARROT action when the widget background is tapped. When the widget is enabled,
 * and on each update broadcast, it registers one static local receiver for the engine broadcast
 * action. updateWidgets turns a phase and a state string into text, a centre icon and a choice of
 * progress indicator, and skips repeated states using the static lastState. Terminal states arm a
 * shared reset task on a lazily started worker TaskScheduler. All cross-call state is static
 * (hasWidgets, lastState, receiver, resetTask, resetScheduler), because each broadcast may arrive
 * on a different provider instance.
 */
package com.lanverio.mao.agent.carrot;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.AgentApplication;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.service.AgentX;

public class CarrotWidget extends AppWidgetProvider {

    /**
     * The instance hash in the tag tells apart log lines from different provider objects, since
     * the statics outlive any one instance.
     */
    private final String logTag
            = "CarrotWidget@" + Integer.toHexString(this.hashCode());

    // cached result of hasWidgets(Context), refreshed on every broadcast
    private static boolean hasWidgets = false;

    @Override
    public void onEnabled(Context context) {
        // Runs when the first widget of this provider is placed.
        registerReceiver(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed. The receiver is static, so this removes the
        // registration made by whichever instance registered it.
        AgentLog.logError("PROJX", logTag,
                "carrotwidget, CarrotWidget unregister receiver");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        // AgentX is stopped only when no XC option and no Z1 option is set and no application
        // instance is counted; otherwise the service keeps running for those clients.
        if (AgentPrefs.isAnyOptionXC() == false
                && AgentPrefs.isOptionZ1() == false
                && AgentApplication.getInstanceCount() <= 0) {
            // Quitting the scheduler and clearing the field makes the next scheduleReset create
            // and start a fresh one.
            if (resetScheduler != null) {
                resetScheduler.quit();
                resetScheduler = null;
            }
            Intent intent = new Intent(context, AgentX.class);
            intent.putExtra("client", "CarrotWidget");
            context.stopService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches to onUpdate, onEnabled or onDisabled first, so the cached flag below is
        // refreshed after those callbacks have run.
        super.onReceive(context, intent);
        // The count is refreshed on every broadcast so that static updateWidgets can read the flag
        // without asking AppWidgetManager itself.
        CarrotWidget.hasWidgets = CarrotWidget.hasWidgets(context);

        AgentLog.logWarning("PROJX", logTag, "carrotWidget onReceive "
                + intent.getAction());
        // An update broadcast also re-registers the receiver, so the registration is present even
        // in a process where onEnabled did not run.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            registerReceiver(context);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Draws the idle look for each given widget: the find-wifi text, the wifi icon, and a tap
        // action that starts AgentX. Progress views keep their visibility from the layout.
        final int N = appWidgetIds.length;
        AgentLog.logError("PROJX", logTag, "carrotwidget, onUpdate n: " + N);
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.carrot_widget);

            Intent intent = new Intent(context.getApplicationContext(),
                    AgentX.class);
            intent.setAction("lanverio.intent.action.CARROT");
            intent.putExtra("client", "CarrotWidget");
            // Request code 0 with flags 0 means equal intents share one PendingIntent, so every
            // widget gets the same tap action.
            PendingIntent pi = PendingIntent.getService(context,
                    0, intent, 0);
            String text = context.getString(R.string.carrot_findwifi);

            views.setOnClickPendingIntent(R.id.widget_bg_iv, pi);
            views.setTextViewText(R.id.txWidget, text);
            views.setImageViewResource(R.id.widget_center_iv, R.drawable.widget_wifi);


            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        AgentLog.logDebug("PROJX", logTag, "carrotwidget, onAppWidgetOptionsChanged");
        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);
    }

    public static void updateWidgets(Context context,
                              AppWidgetManager appWidgetManager, CarrotPhase phase, String state) {
        // Shows a carrot update on all placed widgets. The dedup key is the phase name for
        // INIT_NOTI and CANCEL_DONE, the raw state for CARROT_STATE, and "" for any other phase.
        // Example: two CARROT_STATE calls with the same state redraw once.
        AgentLog.logDebug("PROJX", "CarrotWidget",
                "carrotwidget, onCarrotReceived " + phase.name() + "/" + state);
        String current_state = "";
        if (phase == CarrotPhase.INIT_NOTI
                || phase == CarrotPhase.CANCEL_DONE) {
            current_state = phase.name();
        } else if (phase == CarrotPhase.CARROT_STATE) {
            current_state = state;
        }
        // only redraw when the shown state actually changes
        if (lastState.equals(current_state) == false) {
            lastState = current_state;
            AgentLog.logError("PROJX", "CarrotWidget",
                    "carrotwidget, onCarrotReceived pass ---> " + phase.name() + "/" + state);
            // Reads the flag cached by the latest onReceive, not a live query.
            if (CarrotWidget.hasWidgets) {

                ComponentName widgetService = new ComponentName(context, CarrotWidget.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetService);

                // The loop index is unused. Each pass builds identical views, and the update at
                // the end targets the ComponentName, so it applies to every instance of the
                // widget.
                for (int i = 0; i < appWidgetIds.length; i++) {

                    String text = "";
                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            R.layout.carrot_widget);

                    // INIT_NOTI returns to the idle look: every progress view is hidden and the
                    // wifi icon is shown.
                    if (phase == CarrotPhase.INIT_NOTI) {
                        text = context.getString(R.string.carrot_findwifi);
                        views.setImageViewResource(R.id.widget_center_iv, R.drawable.widget_wifi);
                        views.setViewVisibility(R.id.widget_progress_search, View.GONE);
                        views.setViewVisibility(R.id.widget_progress_conn, View.GONE);
                        views.setViewVisibility(R.id.widget_progress_verify, View.GONE);
                        views.setViewVisibility(R.id.widget_center_iv, View.VISIBLE);
                    } else if (phase == CarrotPhase.CANCEL_DONE) {
                        // CANCEL_DONE shows the alert icon with the canceling text and arms the
                        // reset task.
                        text = context.getString(R.string.carrot_connection_canceling);
                        views.setImageViewResource(R.id.widget_center_iv, R.drawable.widget_alert_mark);
                        views.setViewVisibility(R.id.widget_progress_search, View.GONE);
                        views.setViewVisibility(R.id.widget_progress_conn, View.GONE);
                        views.setViewVisibility(R.id.widget_progress_verify, View.GONE);
                        views.setViewVisibility(R.id.widget_center_iv, View.VISIBLE);
                        scheduleReset(context);
                    } else {
                        // The state is matched by prefix (startsWith) in three separate chains:
                        // one for visibility, one for the icon and one for the text. Trailing text
                        // after a known prefix still matches.
                        if (phase == CarrotPhase.CARROT_STATE) {
                            // Exactly one of the three progress views is visible for the search,
                            // connect and verify prefixes. For any other state, all three are
                            // hidden and the centre icon is shown.
                            if (state.startsWith("후보 검색중")) {
                                views.setViewVisibility(R.id.widget_progress_search, View.VISIBLE);
                                views.setViewVisibility(R.id.widget_progress_conn, View.GONE);
                                views.setViewVisibility(R.id.widget_progress_verify, View.GONE);
                                views.setViewVisibility(R.id.widget_center_iv, View.GONE);
                            } else if (state.startsWith("연결중")) {
                                views.setViewVisibility(R.id.widget_progress_search, View.GONE);
                                views.setViewVisibility(R.id.widget_progress_conn, View.VISIBLE);
                                views.setViewVisibility(R.id.widget_progress_verify, View.GONE);
                                views.setViewVisibility(R.id.widget_center_iv, View.GONE);
                            } else if (state.startsWith("검증중")) {
                                views.setViewVisibility(R.id.widget_progress_search, View.GONE);
                                views.setViewVisibility(R.id.widget_progress_conn, View.GONE);
                                views.setViewVisibility(R.id.widget_progress_verify, View.VISIBLE);
                                views.setViewVisibility(R.id.widget_center_iv, View.GONE);
                            } else {
                                views.setViewVisibility(R.id.widget_progress_search, View.GONE);
                                views.setViewVisibility(R.id.widget_progress_conn, View.GONE);
                                views.setViewVisibility(R.id.widget_progress_verify, View.GONE);
                                views.setViewVisibility(R.id.widget_center_iv, View.VISIBLE);
                            }

                            // The three failure prefixes get the alert icon; every other state
                            // gets the wifi icon.
                            if (state.startsWith("WiFi 불량")
                                    || state.startsWith("후보 없음")
                                    || state.startsWith("시간 초과")) {
                                views.setImageViewResource(R.id.widget_center_iv, R.drawable.widget_alert_mark);
                            } else {
                                views.setImageViewResource(R.id.widget_center_iv, R.drawable.widget_wifi);
                            }
                            // The terminal prefixes (the three failures and the completion prefix)
                            // arm the reset task. Because this runs inside the loop, the task is
                            // re-armed once per widget id.
                            if (state.startsWith("후보 검색중")) {
                                text = context.getString(R.string.carrot_connection_finding);
                            } else if (state.startsWith("연결중")) {
                                text = context.getString(R.string.carrot_connection_ing);
                            } else if (state.startsWith("검증중")) {
                                text = context.getString(R.string.carrot_connection_analysis);
                            } else if (state.startsWith("WiFi 불량")) {
                                text = context.getString(R.string.carrotwidget_connection_cocoaFail);
                                scheduleReset(context);
                            } else if (state.startsWith("후보 없음")) {
                                text = context.getString(R.string.carrotwidget_nocandidate);
                                scheduleReset(context);
                            } else if (state.startsWith("시간 초과")) {
                                text = context.getString(R.string.carrot_connection_fail);
                                scheduleReset(context);
                            } else if (state.startsWith("완료")) {
                                text = context.getString(R.string.carrot_connection_done);
                                scheduleReset(context);
                            } else {
                                // A state matching no known prefix shows the idle text. It also
                                // stops AgentX under the same conditions onDisabled uses.
                                text = context.getString(R.string.carrot_findwifi);
                                if (AgentPrefs.isAnyOptionXC() == false
                                        && AgentPrefs.isOptionZ1() == false
                                        && AgentApplication.getInstanceCount() <= 0) {
                                    AgentLog.logError("PROJX", "CarrotWidget",
                                            "carrot, stop service!!!");
                                    Intent intent = new Intent(context, AgentX.class);
                                    intent.putExtra("client", "CarrotWidget");
                                    context.stopService(intent);
                                }
                            }
                        }
                    }
                    // The newline regex joins multi-line resource strings into one line of widget
                    // text.
                    views.setTextViewText(R.id.txWidget, text.replaceAll("\n", " "));
                    // A new RemoteViews carries no click action, so the tap intent is set again on
                    // every redraw.
                    Intent intent = new Intent(context.getApplicationContext(),
                            AgentX.class);
                    intent.setAction("lanverio.intent.action.CARROT");
                    intent.putExtra("client", "CarrotWidget");
                    PendingIntent pi = PendingIntent.getService(context, 0,
                            intent, 0);
                    views.setOnClickPendingIntent(R.id.widget_bg_iv, pi);
                    appWidgetManager.updateAppWidget(widgetService, views);
                }
            }
        }
    }

    private static void scheduleReset(Context context) {
        // The one static task is reused, and its context is replaced by the latest caller's
        // context. The worker scheduler is created and started on first use. Cancel comes before
        // schedule, so each call re-arms the shared task with a delay of 2000 counted from this
        // call.
        AgentLog.logWarning("PROJX", "CarrotWidget",
                "carrotwidget, postResetCarrot--");
        if (resetTask == null) {
            resetTask = new CarrotWidgetResetTask();
        }
        resetTask.context = context;
        if (resetScheduler == null) {
            resetScheduler = new TaskScheduler(ThreadType.WORK, "CarrotWidget");
            resetScheduler.start();
        }
        resetScheduler.cancel(resetTask);
        resetScheduler.schedule(resetTask, 2000);
    }

    public static boolean hasWidgets(Context context) {
        // Returns true when at least one instance of this provider is placed on a host.
        ComponentName widgetService = new ComponentName(context, CarrotWidget.class);
        AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetService);
        return (appWidgetIds.length > 0);
    }

    /**
     * Static, so every provider instance registers and unregisters the same object.
     */
    private static BroadcastReceiver receiver =
            new CarrotEngineCreatedReceiver();

    private void registerReceiver(Context context) {
        AgentLog.logError("PROJX", logTag,
                "carrotwidget, CarrotWidget register receiver");
        // Unregistering first keeps the repeated calls from onEnabled and each update broadcast
        // from registering the receiver twice. LocalBroadcastManager ignores the unregister of a
        // receiver that is not registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter("com.lanverio.cleanwifi.carrot.ENGINE")
                );

    }

    /**
     * Starts empty, so the first non-empty state always redraws. A phase that maps to "" matches
     * this initial value and is skipped.
     */
    private static String lastState = "";

    /**
     * Created lazily by scheduleReset; its context field is overwritten on each call.
     */
    private static CarrotWidgetResetTask resetTask = null;

    /**
     * Null until the first terminal state, and set back to null when onDisabled quits it.
     */
    private static TaskScheduler resetScheduler;

}
