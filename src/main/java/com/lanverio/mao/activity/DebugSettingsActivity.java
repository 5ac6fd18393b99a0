/*
 * Mirrors agent settings held in AgentPrefs into a screen of preference widgets and writes the
 * user's edits back through AppPreferences. onStart creates and registers an XBroadcast for two
 * status actions, fills the widgets from AgentPrefs with loadPreferenceValues, and then attaches
 * the activity as the SharedPreferences listener; onStop undoes each of these. Each change
 * callback picks a branch by key, saving through a switch widget on API 14 and up or a checkbox
 * below. Some branches also preset related values and call loadPreferenceValues again, so those
 * widgets show the new numbers. Every lifecycle and change path catches Throwable and reports it
 * to DebugReporter, so a failure leaves the screen open instead of crashing.
 */
package com.lanverio.mao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.ui.XUIBroadcast;
import com.lanverio.compat.SwitchPreferenceFixed;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.tunnel.web.XBroadcast;
import com.lanverio.mao.agent.tunnel.web.ProxyController;
import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.device.RuntimeInfo;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

/**
 * The platform deprecates the PreferenceActivity calls used here (addPreferencesFromResource,
 * findPreference, getPreferenceScreen), and this annotation silences those warnings for the whole
 * class.
 */
@SuppressWarnings("deprecation")
public class DebugSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Appending the instance hash in hex lets log lines and error reports from two instances of
     * this screen be told apart; a hashCode of 0x1a2b gives "SettingsActivity@1a2b".
     */
    private final String tag = "SettingsActivity@" + Integer.toHexString(hashCode());

    /**
     * Created again in every onStart and unregistered in onStop; it is null until the first
     * onStart, which is why onStop checks it before unregistering.
     */
    private XBroadcast broadcast;

    /**
     * Holds the dialog shown when the agent service is started or stopped from the
     * key_agent_service branch; it stays null until that branch first runs.
     */
    private ProgressDialog progressDialog;
    /**
     * The application context set in onCreate, used for AppPreferences saves and XBroadcast
     * service calls; the progress dialogs use the activity itself instead, because a dialog needs
     * an activity window.
     */
    private Context context;

    // ======================================================
    // Activity interface
    // ======================================================
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run before the activity does its own setup.
        super.onCreate(savedInstanceState);

        getIntent();
        RuntimeInfo.isDebugMode();

        // If inflating the preference XML throws, the error is reported and the activity keeps
        // running without a preference screen; the later steps in onStart run under their own
        // catch.
        try {
            // context
            this.context = getApplicationContext();

            /** load preference resource file */
            addPreferencesFromResource(R.xml.mao_delegate_settings);

        } catch (Throwable e) {
            // Every catch in this class passes this same numeric code, so reports from here differ
            // only by tag and exception.
            DebugReporter.reportError(tag, e, 1110300000L);
        }

    }

    /**
     * The null check covers the case where no start or stop was ever requested, and isShowing
     * avoids dismissing a dialog that is already hidden; it is package-visible so other code in
     * the package can close the dialog.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onStart() {
        // The superclass onStart must run first, as Android requires.
        super.onStart();
        try {
            // The StatusListener gets this activity so it can act on it when a status broadcast
            // arrives; both registrations use the name "SettingsActivity", the same name onStop
            // passes to unregister, so the two must stay in step.
            broadcast = new XBroadcast(this, new StatusListener(this));
            broadcast.register("SettingsActivity", "X_STARTED");
            broadcast.register("SettingsActivity", "X_STOPPED");

            // The widgets are filled before the change listener is attached below, so any
            // preference writes made while syncing are not sent back through
            // onSharedPreferenceChanged.
            loadPreferenceValues();

            // From here until onStop, every write to this screen's SharedPreferences runs the
            // dispatch in onSharedPreferenceChanged.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        } catch (Throwable e) {
            DebugReporter.reportError(tag, e, 1110300000L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (broadcast != null) {
                // Uses the same name as the register calls in onStart; a new XBroadcast replaces
                // this one on the next onStart.
                broadcast.unregister("SettingsActivity");
            }

            // Closes any start or stop dialog so it does not stay up after the screen is no longer
            // visible.
            dismissProgressDialog();

            // Detaching here means preference changes made while the screen is stopped do not run
            // this activity's save logic.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            
        } catch (Throwable e) {
            DebugReporter.reportError(tag, e, 1110300000L);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every change is logged, including keys that no branch below handles.
        Logger.logDebug("PROJX", tag, "changed " + key);

        try {
            // Each key string is compared in order against resource strings, and the first match
            // wins; a key that matches nothing only reaches setResult. A null key throws on equals
            // and is reported by the catch below, skipping setResult. Keys handled only as
            // checkboxes on every API level are key_binding_only, key_test_audio_file,
            // key_ans_not_change_network, key_ans_not_restore_wifi_status and the two
            // movement-enabled keys.
            if (key.equals(getString(R.string.key_binding_only))) {
                AppPreferences.bindCheckBoxPreference(context, key,
                        (CheckBoxPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_player_redirect))) {
                // API 14 and above treats this widget as a SwitchPreferenceFixed, and lower levels
                // treat it as a CheckBoxPreference. Each cast must match the widget type the
                // preference XML inflates on that level, or a ClassCastException goes to the
                // catch. The same split recurs in every boolean branch below.
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_log_viewer))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_hls_abr))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_hls_abr_graph))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_abr_mode))) {
                // key_abr_mode is saved as a plain list value, while key_agent_mode below uses the
                // int variant. loadPreferenceValues pairs them with syncListPreference and
                // syncIntListPreference, so the save and sync variants for each key must stay
                // matched.
                AppPreferences.saveListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_agent_mode))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_agent_service))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

                // The start or stop choice is read from AgentPrefs after the save above, not from
                // the widget's checked state. When isEnableX is false, only the value is saved and
                // no dialog appears.
                if (AgentConfig.isEnableX()) {
                    if (AgentPrefs.isAnyOptionXC()) {
                        // The dialog is built on the activity rather than the application context,
                        // because it needs a window. It stays up until dismissProgressDialog runs,
                        // which onStop does.
                        progressDialog = ProgressDialog.show(DebugSettingsActivity.this, "AMS-X", "starting");
                        // The "SettingsActivity" name passed here matches the name used for the
                        // broadcast registrations in onStart.
                        XBroadcast.startService(context, "SettingsActivity");
                    } else {
                        progressDialog = ProgressDialog.show(DebugSettingsActivity.this, "AMS-X", "stopping");
                        XBroadcast.stopService(context, "SettingsActivity");
                    }
                }
            } else if (key.equals(getString(R.string.key_amsd_enabled))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_x_logview))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }
                // After the save, the value now in AgentPrefs is copied straight into the static
                // ProxyController.active field. Code that reads that field sees the new state
                // without going back to the preferences.
                ProxyController.active = AgentPrefs.isConfigAX105();

            } else if (key.equals(getString(R.string.key_user_agree))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_x_tunnel))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_x_capture))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_x_big_file))) {
                // Unlike the other boolean branches, this one also reads the widget's new checked
                // state, using the same type split as the save.
                boolean useBigFile;
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                    useBigFile = ((SwitchPreferenceFixed) findPreference(key)).isChecked();
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                    useBigFile = ((CheckBoxPreference) findPreference(key)).isChecked();
                }
                // Turning the option on sets all four delay slots 0 to 3 to 0. Turning it off
                // restores 1000 for slot 0 and 500 for slots 1 to 3, so unchecking shows 1000,
                // 500, 500, 500.
                if (useBigFile) {
                    AgentPrefs.setDelayAX109(0, 0);
                    AgentPrefs.setDelayAX109(1, 0);
                    AgentPrefs.setDelayAX109(2, 0);
                    AgentPrefs.setDelayAX109(3, 0);
                } else {
                    AgentPrefs.setDelayAX109(0, 1000);
                    AgentPrefs.setDelayAX109(1, 500);
                    AgentPrefs.setDelayAX109(2, 500);
                    AgentPrefs.setDelayAX109(3, 500);
                }
                // The four key_x_size_limit widgets are filled from getDelayAX109 slots 0 to 3, so
                // reloading makes them show the delays just written.
                loadPreferenceValues();

            } else if (key.equals(getString(R.string.key_x_size_limit0))) {
                // These four keys save the same delay slots that the key_x_big_file branch
                // presets, so a later big-file toggle overwrites any value chosen here.
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_x_size_limit1))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_x_size_limit2))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_x_size_limit3))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_agent_port))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_xboost_time))) {
                // key_xboost_time and key_xboost_rate show getCountAX103 and getLimitAX104 in
                // loadPreferenceValues, the two values that key_web_network_mode presets.
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_xboost_rate))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_buffer_time_mobile))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_buffer_time_wifi))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_bb_start_time))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_bb_stop_time))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_web_network_mode))) {
                AppPreferences.saveListPreference(context, key,
                        (ListPreference) findPreference(key));

                // The new value is read back from the widget after the save. A null value would
                // throw on equals and be reported by the catch.
                String k = ((ListPreference) findPreference(key)).getValue();
                // SYSTEM, CELL and WIFI leave the rate and count unchanged, and so does any string
                // not listed here.
                if (k.equals("SYSTEM") ||
                        k.equals("CELL") ||
                        k.equals("WIFI")) {
                    // do nothing
                } else if (k.equals("ECONOMY")) {
                    // Each preset pairs a rate limit with a count: ECONOMY 250 and 5, BALANCE 500
                    // and 4, FAST 1000 and 3, ADAPTIVE 500 and 4.
                    AgentPrefs.setLimitAX104(250);
                    AgentPrefs.setCountAX103(5);
                } else if (k.equals("BALANCE")) {
                    AgentPrefs.setLimitAX104(500);
                    AgentPrefs.setCountAX103(4);
                } else if (k.equals("FAST")) {
                    AgentPrefs.setLimitAX104(1000);
                    AgentPrefs.setCountAX103(3);
                } else if (k.equals("ADAPTIVE")) {
                    AgentPrefs.setLimitAX104(500);
                    AgentPrefs.setCountAX103(4);
                }
                // Reloading pushes the preset into the xboost widgets; picking FAST makes
                // key_xboost_rate show 1000 and key_xboost_time show 3.
                loadPreferenceValues();

            } else if (key.equals(getString(R.string.key_web_network_overlay_mode))) {
                AppPreferences.saveListPreference(context, key,
                        (ListPreference) findPreference(key));
                // This broadcast is sent on every change of the overlay mode, and its visibility
                // extra is always true whatever mode was chosen.
                Intent intent = new Intent("ACTION_X_OVERLAY")
                        .putExtra("OVERLAY_BOOST_VISIBILITY", true);
                // Sent with the application context, like the saves, rather than with the
                // activity.
                XUIBroadcast.sendMessage(getApplicationContext(), intent);
            } else if (key.equals(getString(R.string.key_network_sound))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_amsd_enabled))) {
                AppPreferences.bindCheckBoxPreference(context, key,
                        (CheckBoxPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_test_audio_file))) {
                // Saved only as a checkbox on every API level, which matches the checkbox-only
                // sync for this key in loadPreferenceValues.
                AppPreferences.bindCheckBoxPreference(context, key,
                        (CheckBoxPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_enabled))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_ans_not_change_network))) {
                // This key and the next are checkbox-only on all API levels, unlike
                // key_ans_not_disconnect below, which splits by version.
                AppPreferences.bindCheckBoxPreference(context, key,
                        (CheckBoxPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_not_restore_wifi_status))) {
                AppPreferences.bindCheckBoxPreference(context, key,
                        (CheckBoxPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_not_disconnect))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_ans_check_wifi_to_restore))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_ans_device_movement_enabled))) {
                // The movement toggles are checkboxes on all levels, while their thresholds below
                // are int lists; loadPreferenceValues fills them from isConfigA114, getLimitA115,
                // isConfigA116 and getLimitA117.
                AppPreferences.bindCheckBoxPreference(context, key,
                        (CheckBoxPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_device_movement_threshold))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_ap_movement_enabled))) {
                AppPreferences.bindCheckBoxPreference(context, key,
                        (CheckBoxPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_ap_movement_threshold))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_minimum_rssi))) {
                // The minimum RSSI and the three quality scores are int lists, filled on load from
                // getLevelA132 to getLevelA135 in that order.
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_quality_score_1))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_quality_score_2))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_quality_score_3))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_scan_period_on_working_at_mo_min))) {
                // Eight scan-period keys are saved as int lists here. loadPreferenceValues syncs
                // only the four _mo_ keys, so the _wf_ widgets are not refreshed from AgentPrefs
                // on start.
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_scan_period_on_working_at_mo_max))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_scan_period_on_working_at_wf_min))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_scan_period_on_working_at_wf_max))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_scan_period_on_playing_at_mo_min))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_scan_period_on_playing_at_mo_max))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_scan_period_on_playing_at_wf_min))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_ans_scan_period_on_playing_at_wf_max))) {
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_player_orientation))) {
                // Filled on load from AgentPrefs.getMode as an int list.
                AppPreferences.saveIntListPreference(context, key,
                        (ListPreference) findPreference(key));

            } else if (key.equals(getString(R.string.key_hls_bb))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }
            } else if (key.equals(getString(R.string.key_abr))) {
                if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
                    AppPreferences.saveSwitchPreference(context, key,
                            (SwitchPreferenceFixed) findPreference(key));
                } else {
                    AppPreferences.bindCheckBoxPreference(context, key,
                            (CheckBoxPreference) findPreference(key));
                }

            } else if (key.equals(getString(R.string.key_ans_db))) {
                // Nothing is saved for this key. Any change runs DbClearTask with this activity on
                // a new plain thread, so the callback returns at once; repeated changes start one
                // thread each, and nothing here orders them.
                new Thread(new DbClearTask(this)).start();

            }

            // Runs after any matched or unmatched key, so a caller that started this screen for a
            // result sees RESULT_OK. A branch that throws skips it.
            setResult(RESULT_OK);

        } catch (Throwable e) {
            // Catches Throwable, so a wrong widget cast or a missing preference in any branch is
            // reported rather than crashing the screen.
            DebugReporter.reportError(tag, e, 1110300000L);
        }
    }

    // ===========================================================
    // Load values
    // ===========================================================

    /**
     * Load values from shared preference
     */
    private void loadPreferenceValues() {
        // AgentPrefs is the source for every value pushed into the widgets here. This method has
        // no catch of its own; onStart and onSharedPreferenceChanged both call it inside theirs.
        // Each key's widget kind here matches the kind its save branch uses.
        AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_binding_only,
                AgentPrefs.isBindingOnly());

        // The same API 14 split as in the change branches: switch widgets at or above it,
        // checkboxes below.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_user_agree,
                    AgentPrefs.isOptionU100());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_player_redirect,
                    AgentPrefs.isConfigA008());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_log_viewer,
                    AgentPrefs.isConfigA004());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_hls_abr,
                    AgentPrefs.isConfigA012());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_hls_abr_graph,
                    AgentPrefs.isConfigA014());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_amsd_enabled,
                    AgentPrefs.isConfigA006());
        } else {
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_user_agree,
                    AgentPrefs.isOptionU100());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_player_redirect,
                    AgentPrefs.isConfigA008());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_log_viewer,
                    AgentPrefs.isConfigA004());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_hls_abr,
                    AgentPrefs.isConfigA012());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_hls_abr_graph,
                    AgentPrefs.isConfigA014());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_amsd_enabled,
                    AgentPrefs.isConfigA006());
        }

        // key_abr_mode is synced as a plain list from getStringA015, and key_agent_mode as an int
        // list from getModeA0011.
        AppPreferences.syncListPreference(DebugSettingsActivity.this, R.string.key_abr_mode,
                AgentPrefs.getStringA015());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_agent_mode,
                AgentPrefs.getModeA0011());
        
        // These five agent widgets follow the same version split, including key_agent_service,
        // which drives the start and stop logic.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_agent_service,
                    AgentPrefs.isConfigAX101());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_x_logview,
                    AgentPrefs.isConfigAX105());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_x_tunnel,
                    AgentPrefs.isConfigAX106());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_x_capture,
                    AgentPrefs.isConfigAX107());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_x_big_file,
                    AgentPrefs.isConfigAX108());
        } else {
            AppPreferences .syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_agent_service,
                    AgentPrefs.isConfigAX101());
            AppPreferences .syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_x_logview,
                    AgentPrefs.isConfigAX105());
            AppPreferences .syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_x_tunnel,
                    AgentPrefs.isConfigAX106());
            AppPreferences .syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_x_capture,
                    AgentPrefs.isConfigAX107());
            AppPreferences .syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_x_big_file,
                    AgentPrefs.isConfigAX108());
        }
        // Slots 0 to 3 of getDelayAX109 feed key_x_size_limit0 to 3; these are the slots the
        // key_x_big_file branch writes.
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_x_size_limit0,
                AgentPrefs.getDelayAX109(0));
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_x_size_limit1,
                AgentPrefs.getDelayAX109(1));
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_x_size_limit2,
                AgentPrefs.getDelayAX109(2));
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_x_size_limit3,
                AgentPrefs.getDelayAX109(3));
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_agent_port,
                AgentPrefs.getPortAX102());
        // The count and limit shown here are the pair that the key_web_network_mode presets
        // change.
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_xboost_time,
                AgentPrefs.getCountAX103());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_xboost_rate,
                AgentPrefs.getLimitAX104());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_buffer_time_mobile,
                AgentPrefs.getValueA010());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_buffer_time_wifi,
                AgentPrefs.getValueA011());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_bb_start_time,
                AgentPrefs.getSizeA400());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_bb_stop_time,
                AgentPrefs.getSizeA401());
        // Both network modes are synced as plain list values, which matches the saveListPreference
        // calls in their branches.
        AppPreferences.syncListPreference(DebugSettingsActivity.this, R.string.key_web_network_mode,
                AgentPrefs.getModeA500());
        AppPreferences.syncListPreference(DebugSettingsActivity.this, R.string.key_web_network_overlay_mode,
                AgentPrefs.getModeA501());

        // Checkbox on every API level, matching its save branch.
        AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_test_audio_file,
                AgentPrefs.isConfigA601());

        // key_network_sound, key_ans_enabled, key_ans_check_wifi_to_restore and
        // key_ans_not_disconnect switch widget kind by API level.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_network_sound,
                    AgentPrefs.isConfigA600());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_ans_enabled,
                    AgentPrefs.isConfigA005());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_ans_check_wifi_to_restore,
                    AgentPrefs.isConfigA203());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_ans_not_disconnect,
                    AgentPrefs.isConfigA202());
        } else {
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_network_sound,
                    AgentPrefs.isConfigA600());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_ans_enabled,
                    AgentPrefs.isConfigA005());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_ans_check_wifi_to_restore,
                    AgentPrefs.isConfigA203());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_ans_not_disconnect,
                    AgentPrefs.isConfigA202());
        }

        // The checkbox-only group: key_ans_not_change_network, key_ans_not_restore_wifi_status and
        // the two movement toggles are never switches, whatever the API level.
        AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_ans_not_change_network,
                AgentPrefs.isConfigA200());
        AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_ans_not_restore_wifi_status,
                AgentPrefs.isConfigA201());
        AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_ans_device_movement_enabled,
                AgentPrefs.isConfigA114());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_ans_device_movement_threshold,
                AgentPrefs.getLimitA115());
        AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_ans_ap_movement_enabled,
                AgentPrefs.isConfigA116());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_ans_ap_movement_threshold,
                AgentPrefs.getLimitA117());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_ans_minimum_rssi,
                AgentPrefs.getLevelA132());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_ans_quality_score_1,
                AgentPrefs.getLevelA133());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_ans_quality_score_2,
                AgentPrefs.getLevelA134());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_ans_quality_score_3,
                AgentPrefs.getLevelA135());
        // Only the _mo_ scan periods are synced, from getTimeoutA121, A122, A127 and A128.
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this,
                R.string.key_ans_scan_period_on_working_at_mo_min, AgentPrefs.getTimeoutA121());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this,
                R.string.key_ans_scan_period_on_working_at_mo_max, AgentPrefs.getTimeoutA122());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this,
                R.string.key_ans_scan_period_on_playing_at_mo_min, AgentPrefs.getTimeoutA127());
        AppPreferences.syncIntListPreference(DebugSettingsActivity.this,
                R.string.key_ans_scan_period_on_playing_at_mo_max, AgentPrefs.getTimeoutA128());

        AppPreferences.syncIntListPreference(DebugSettingsActivity.this, R.string.key_player_orientation,
                AgentPrefs.getMode());

        // The last version split, covering key_hls_bb and key_abr from isConfigA016 and
        // isConfigA017.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_hls_bb,
                    AgentPrefs.isConfigA016());
            AppPreferences.syncSwitchPreference(DebugSettingsActivity.this, R.string.key_abr,
                    AgentPrefs.isConfigA017());
        } else {
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_hls_bb,
                    AgentPrefs.isConfigA016());
            AppPreferences.syncCheckBoxPreference(DebugSettingsActivity.this, R.string.key_abr,
                    AgentPrefs.isConfigA017());
        }
    }
}
