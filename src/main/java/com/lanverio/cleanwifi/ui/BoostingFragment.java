/*
 * Hosts the boost switch page. A touch sets userTouching, and the check listener then does one of
 * two things: it shows a hotspot notice, or it shows a progress dialog and posts a
 * DelayedToggleTask. That task either asks for confirmation in a start dialog or calls
 * applyBoostState directly. applyBoostState starts or stops the service through XBroadcast and
 * stores the choice in AgentPrefs and UiPrefs. The helper listeners and tasks work by reading and
 * writing this fragment's package-private fields (switch, dialogs, startConfirmed, userTouching,
 * taskRunner). On each onStart, switchUpdater restores the switch from AgentPrefs.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.tunnel.web.XBroadcast;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.views.SwitchButton;

import java.lang.reflect.Method;

public final class BoostingFragment extends Fragment {

    Activity activity;
    ProgressDialog progressDialog;
    SimpleDialogFragment hotspotDialog;
    SimpleDialogFragment startDialog;
    SwitchButton boostSwitch;
    /**
     * Declared before taskRunner because field initializers run in textual order, so the scheduler
     * receives an already built tag; the hex hash code tells instances apart in the logs.
     */
    protected final String logTag = "BoostingFragment@" + Integer.toHexString(this.hashCode());
    TaskScheduler taskRunner = new TaskScheduler(ThreadType.MAIN, logTag);
    /**
     * Set false each time the start dialog is shown and true only when its confirm button is
     * pressed; BoostingCancelListener reads it to tell an abandoned start from a confirmed one.
     */
    boolean startConfirmed = false;

    /**
     * Set on ACTION_DOWN by SwitchTouchListener and cleared by SwitchCheckListener, so check
     * changes made by setChecked in code arrive with it false and are ignored.
     */
    protected boolean userTouching;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Started here and again in onStart; onStop and onDestroy stop it, and onStart restarts it
        // before posting switchUpdater.
        taskRunner.start();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // Created on each attach, so the dialogs and tasks that dismiss it find it non-null once
        // the fragment is attached.
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage(this.getString(R.string.wait_please));
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.page_boosting, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.boosting_desc_tv);
            textView.setText(Html.fromHtml(getString(R.string.auto_boost_with_cellular_desc)));
            textView = (TextView) rootView.findViewById(R.id.boosting_replace_tv);
            textView.setText(Html.fromHtml(getString(R.string.boosting_replacement)));
            rootView.findViewById(R.id.vitamin_market).setOnClickListener(new StoreLinkListener(this));
            boostSwitch = (SwitchButton) rootView.findViewById(R.id.boosting_sw);
            // Starts unchecked and disabled; switchUpdater later sets the stored state and enables
            // it, so the user cannot toggle before the state is known.
            boostSwitch.setChecked(false);
            boostSwitch.setEnabled(false);
        } catch (Throwable t) {
            Logger.logErrorTrace("PROJX", logTag, t);
            // On any failure no view is returned and boostSwitch may stay null; onStart then
            // throws on the listener call, and its catch reports the error.
            rootView = null;
        }
        return rootView;
    }

    @Override
    public void onStart() {
        try {
            this.taskRunner.start();
            // The switch gets its listeners and its state from the stored option on every start.
            this.boostSwitch.setOnCheckedChangeListener(this.switchListener);
            this.boostSwitch.setOnTouchListener(this.touchListener);
            this.taskRunner.post(this.switchUpdater);
            super.onStart();
        } catch (Throwable t) {
            DebugReporter.reportError(this.logTag, t, 1110300000L);
        }
    }

    @Override
    public void onStop() {
        try {
            this.taskRunner.stop();
            super.onStop();
        } catch (Throwable t) {
            DebugReporter.reportError(this.logTag, t, 1110300000L);
        }
    }

    @Override
    public void onDestroy() {
        this.taskRunner.stop();

        super.onDestroy();
    }

    protected CompoundButton.OnCheckedChangeListener switchListener = new SwitchCheckListener(this);

    /**
     * Disables the switch while the change is sent and reports the click with the new state. On
     * true, the service is started before the option is stored and a configuration intent is sent.
     * On false, a stop is requested first. Both branches store the same value in AgentPrefs and
     * UiPrefs. It ends by re-enabling the switch and closing the progress dialog.
     */
    final void applyBoostState(boolean checked) {
        this.boostSwitch.setEnabled(false);
        EventLogger.getInstance(this.activity);
        AnalyticsReporter.addUbReport(EventLogger.xClick(checked).toMap());
        if (checked) {
            XBroadcast.startService(this.activity, "BoostingFragment");
            AgentPrefs.setOptionXC2(checked);
            UiPrefs.setVibrationEnabled(checked);
            XBroadcast.sendServiceIntent(this.activity, "BoostingFragment", "X_ANSCONFIG");
        } else {
            XBroadcast.requestStop(this.activity, "BoostingFragment");
            AgentPrefs.setOptionXC2(checked);
            UiPrefs.setVibrationEnabled(checked);
        }
        this.boostSwitch.setEnabled(true);
        this.progressDialog.dismiss();
    }

    /**
     * Calls getWifiApState on WifiManager through reflection. Values above 10 are reduced by 10
     * before the comparison with 3, so both 13 and 3 count as enabled. Any exception leaves the
     * result false.
     */
    final boolean isHotspotEnabled() {
        boolean enabled = false;
        try {
            WifiManager wm = (WifiManager) this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wm.getClass().getMethod("getWifiApState");
            int tmp = (Integer) method.invoke(wm);
            if (tmp > 10) {
                tmp -= 10;
            }
            enabled = tmp == 3;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enabled;
    }

    /**
     * Built at construction; onStart posts it so the switch is synced from AgentPrefs.
     */
    private NamedRunnable switchUpdater = new SwitchUpdateTask(this);
    private View.OnTouchListener touchListener = new SwitchTouchListener(this);
}
