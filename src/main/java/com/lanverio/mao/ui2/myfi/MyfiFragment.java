/*
 * Fragment for the MyFi screen: a switch for the option kept as XC0/M001 in AgentPrefs, and a list
 * grouping saved MyFi networks under the current connection. onStart starts a main-thread
 * TaskScheduler and registers WifiStateReceiver, and onStop stops and unregisters them.
 * Connectivity and scan broadcasts schedule refreshListData, which rebuilds the groups from
 * MyWifiDatabase. updateSwitches and applyMyfiSetting keep the switch and AgentPrefs in step,
 * using the userToggling and scanAlwaysHandled flags shared with the listener classes, while row
 * buttons go to ItemActionListener and registrations come back through addMyfi.
 */
package com.lanverio.mao.ui2.myfi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.tunnel.web.XBroadcast;
import com.lanverio.mao.agent.scan.db.MyFiEntry;
import com.lanverio.mao.agent.scan.db.MyFiType;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.util.TextCleaner;
import com.lanverio.mao.ui2.views.SwitchButton;

import java.util.ArrayList;

public final class MyfiFragment extends Fragment
        implements MyfiAddListener {
    /**
     * The identity hash is part of the tag so log lines from separate fragment instances can be
     * told apart.
     */
    protected final String logTag = "MyfiFragment@" + Integer.toHexString(hashCode());
    /**
     * Created in onCreate and started and stopped in onStart and onStop; receivers and listeners
     * post refresh and scan tasks to it, so it must exist before any of them fire.
     */
    TaskScheduler taskQueue;
    /**
     * Obtained in onStart, so refreshListData and addMyfi rely on onStart having run.
     */
    MyWifiDatabase myfiStore;
    MyfiListAdapter adapter;
    MyfiRegiDialog regiDialog;
    private MyfiListView listView;

    private SwitchButton switchButton;
    private ConnectivityManager connectivityManager;
    WifiManager wifiManager;

    /**
     * Two-slot history used by ItemActionListener: index 0 is the row most recently opened for
     * removal, index 1 the one before it.
     */
    ItemViewHolder[] itemHolders = new ItemViewHolder[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built once here, before super.onCreate; onStart and onStop only start and stop it, so
        // the same scheduler is reused across restarts.
        taskQueue = new TaskScheduler(ThreadType.MAIN, "MyfiFragment");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or wiring the views is reported and logged, and null is
        // returned, leaving the fragment without a view.
        try {
            View view = inflater.inflate(R.layout.page_myfi, container, false);

            // find and show info text
            TextView tv = (TextView) view.findViewById(R.id.myfi_desc_tv);
            tv.setText(Html.fromHtml(getString(R.string.myfi_info_content1)));

            switchButton = (SwitchButton)view.findViewById(R.id.myfiSw);
            switchButton.setOnCheckedChangeListener(checkedListener);
            // ACTION_DOWN reaches the touch listener before the switch toggles, so userToggling is
            // already set when SwitchCheckedListener sees a user flip and stays clear for
            // setChecked calls.
            switchButton.setOnTouchListener(new SwitchTouchListener(this));

            connectivityManager = (ConnectivityManager)getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            adapter = new MyfiListAdapter(getActivity());
            listView = (MyfiListView)view.findViewById(R.id.listView);
            // These four ids are the row buttons that ItemActionListener's switch handles; any
            // other id falls to its default and is ignored.
            listView.setSelectionListener(actionListener, R.id.myfiRegiBtn, R.id.myfiRemoveBtn,
                    R.id.myfiRemoveConfirmBtn, R.id.myfiRemoveCancelBtn);

            return view;
        } catch (Throwable e) {
            DebugReporter.reportErrorDefault(logTag, e);
            Logger.logErrorTrace("PROJX", logTag, e);
        }
        return null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent i) {
        Logger.logDebug("PROJX", logTag, "onActivityResult " + requestCode + " " + resultCode);
        switch (requestCode){
            // Request 200 is the scan-always request started by ScanAlwaysDialogListener;
            // RESULT_OK turns the option on, any other result turns it off, and the switch is then
            // resynced.
            case 200:
                // refresh state again.
                applyMyfiSetting(resultCode == Activity.RESULT_OK);
                updateSwitches();
                break;

            default:

                break;
        }
        super.onActivityResult(requestCode, resultCode, i);
    }

    @Override
    public void onStart() {
        try {
            Logger.logInfo("PROJX", logTag, "onStart");
            super.onStart();

            // The scheduler is started before the receivers are registered, because their
            // broadcasts post refreshTask to it.
            taskQueue.start();
            myfiStore = MyWifiDatabase.getInstance(getActivity());

            // One receiver is registered for both connectivity changes and scan results; the
            // single unregisterReceiver in onStop removes both filters.
            getActivity().registerReceiver(wifiReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            getActivity().registerReceiver(wifiReceiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            updateSwitches();
        } catch (Throwable e) {
            DebugReporter.reportErrorDefault(logTag, e);
        } // end of catch
    }

    @Override
    public final void onPause() {
        // Pending delayed refreshes are dropped on pause; the receivers stay registered until
        // onStop, so a broadcast in between can queue one again.
        taskQueue.cancel(refreshTask);
        super.onPause();
    }

    @Override
    public final void onStop() {
        try {
            // The scheduler is stopped before the receiver is unregistered; any throw here is
            // reported rather than propagated.
            taskQueue.stop();
            getActivity().unregisterReceiver(wifiReceiver);
            super.onStop();
        } catch (Throwable e) {
            DebugReporter.reportErrorDefault(logTag, e);
        } // end of catch
    }

    @TargetApi(18)
    final void updateSwitches(){
        // Clearing userToggling first makes the setChecked calls below count as programmatic, so
        // SwitchCheckedListener does not reapply the setting.
        userToggling = false;

        // If the current device does not support the function,
        // you must prohibit the activation of the switch.
        if (TextCleaner.isAndroid43OrLater() == false) {
            // When isAndroid43OrLater reports false, the switch is disabled, both flags are
            // cleared and a toast is shown; the else branch below then sets the switch from the
            // now false XC0 flag.
            switchButton.setEnabled(false);
            AgentPrefs.setOptionXC0(false);
            AgentPrefs.setOptionM001(false);
            // 알림 표시.
            Toast.makeText(getActivity(),
                    getString(R.string.available_android_4_3),
                    Toast.LENGTH_LONG).show();
        }

        // isScanAlwaysAvailable needs API 18, hence the version check before it and the TargetApi
        // annotation; with scan-always off, the switch and both flags are forced off.
        WifiManager wm = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // Without scan-always mode the option is switched off.
        if (TextCleaner.isAndroid43OrLater() && !wm.isScanAlwaysAvailable()){
                switchButton.setChecked(false);

                // change setting values
                AgentPrefs.setOptionXC0(false);
                AgentPrefs.setOptionM001(false);

            } else {
                // Otherwise the switch mirrors the stored XC0 flag.
                switchButton.setChecked(AgentPrefs.isOptionXC0());
            }

        Logger.logDebug("PROJX", logTag, "updateSwitches");
    }

    /**
     * Reports the change to analytics, stores on or off in both option flags, and then may notify
     * the service with X_ANSCONFIG.
     */
    final void applyMyfiSetting(boolean on) {
        // send user button log data.
        EventLogger.getInstance(getActivity());
        AnalyticsReporter.addUbReport(EventLogger.autoConnection(on).toMap());

        AgentPrefs.setOptionXC0(on);
        AgentPrefs.setOptionM001(on);

        // Turning on notifies only if the service is already running; turning off notifies only
        // while isAnyOptionXC still reports an option set.
        if (on) {
            if (XBroadcast.isServiceRunning(getActivity())) {
                XBroadcast.sendServiceIntent(getActivity(), logTag, "X_ANSCONFIG");
            }// end of [if]
        } else {
            // send xbroadcast for other apps
            if (AgentPrefs.isAnyOptionXC()) {
                XBroadcast.sendServiceIntent(getActivity(), logTag, "X_ANSCONFIG");
            }// end of [if]
        }// end of if else
    }

    /**
     * scanAlwaysHandled is cleared when the scan-always dialog is shown and set when one of its
     * buttons is pressed, so the dismiss listener resyncs only when the dialog closed without a
     * button action.
     */
    boolean scanAlwaysHandled = false;
    /**
     * userToggling is set on ACTION_DOWN on the switch and cleared by updateSwitches or by the
     * checked change that consumes it.
     */
    boolean userToggling = false;

    protected CompoundButton.OnCheckedChangeListener checkedListener
            = new SwitchCheckedListener(this);

    private BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);

    /**
     * One shared task instance, so WifiStateReceiver and onPause can cancel the pending one before
     * reposting.
     */
    NamedRunnable refreshTask = new RefreshListTask(this);

    /**
     * Rebuilds the list: group 0 always describes the current connection, then each stored MyFi
     * entry joins the first group with the same SSID or starts a new group.
     */
    final void refreshListData() {
        Logger.logDebug("PROJX", logTag, ">> refreshListData");

        // The adapter is cleared before the try, so if building fails below the list is left empty
        // rather than stale.
        adapter.clear();

        ArrayList<MyfiWifiGroup> groups = new ArrayList<MyfiWifiGroup>();
        // Entries are removed from this list as they are placed, and it is cleared in finally.
        ArrayList<MyFiEntry> myfis = myfiStore.copyList();
        try {
            // networkType codes: 0 unknown, 1 Wi-Fi with connection info, 2 mobile; any other
            // connection type stays 0.
            int networkType = 0; // Means unknown.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    default:
                        networkType = 0;
                        break;

                    case ConnectivityManager.TYPE_WIFI: {
                        networkType = 1;
                        // If the scan result contains the connected BSSID,
                        // it will always be shown in the first row.
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // A null WifiInfo downgrades the Wi-Fi case to unknown, so case 1 below
                        // only runs after a non-null connection info was seen.
                        if (wifiInfo == null)
                            networkType = 0;

                        break;
                    }

                    case ConnectivityManager.TYPE_MOBILE:
                        networkType = 2;
                        break;
                }/* End of switch */
            }/* End of [if] */

            // Means group for current connnected network.
            MyfiWifiGroup group = new MyfiWifiGroup();

            // Group 0 is added first so getGroup(0) and the position 0 check in ItemActionListener
            // refer to the current connection.
            groups.add(group);

            switch (networkType) {
                case 1: { // Means WiFi
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Logger.logDebug("PROJX", logTag, "wifiInfo.getBSSID()====" + wifiInfo.getBSSID());
                    // Matching is by BSSID, not SSID, so only the exact access point in use is
                    // shown as registered.
                    MyFiEntry myFi = myfiStore.findInList(wifiInfo.getBSSID(), myfis);
                    if (myFi != null) {
                        groups.get(0).addEntry(
                                new MyfiEntry(0, // Means MyF-i
                                        myFi.name,
                                        myFi.ssid,
                                        myFi.bssid,
                                        myFi.registeredDate));
                        // We have note to do again at loop for inserting MyFi.
                        // In here, we removed an entry from the list.
                        myfis.remove(myFi);

                        break;
                    }

                    // getSSID returns the name wrapped in double quotes when it decodes as UTF-8,
                    // so the quotes are stripped; for example the quoted value "Cafe" becomes
                    // Cafe.
                    String ssid = wifiInfo.getSSID().replace("\"", "");

                    // SSIDs that isValidSsid rejects get type 4; accepted ones get type 1 with no
                    // label and a registration date of 0.
                    if (!myfiStore.isValidSsid(ssid)) {
                        groups.get(0).addEntry(
                            new MyfiEntry(4, "", ssid, wifiInfo.getBSSID(), 0));
                        break;

                    } else {
                        // Add OPEN item.
                        groups.get(0).addEntry(
                                new MyfiEntry(1, // Means MyF-i is not exists.
                                        "",
                                        ssid,
                                        wifiInfo.getBSSID(),
                                        0));
                        break;

                    } // end of [if] {else}

                } // end of [case 1]

                // Mobile data gets type 2, with a string resource standing as its SSID and an
                // empty BSSID.
                case 2: { // Means mobile data
                    // Add Mobile Network item.
                    groups.get(0).addEntry(
                            new MyfiEntry(2,
                                    "",
                                    getResources().getString(R.string.myfi_type_mobile),
                                    "",
                                    0));
                    break;
                } // end of [case 2]

                // Reached for networkType 0, including a Wi-Fi connection whose info was null.
                default: { // Means connected state is unknown.
                    // Add Unknwon item.
                    groups.get(0).addEntry(
                            new MyfiEntry(3, // Unknown
                                    "",
                                    getResources().getString(R.string.myfi_type_unknown),
                                    "",
                                    0));
                } // end of [case default]
            }/* End of switch */

            // Example: if group 0 reports SSID Home and the stored entries are A(Home), B(Work)
            // and C(Work), then A joins group 0 as type 0, B opens a new group as type 1, and C
            // joins B's group as type 0 because that group now reports Work.
            if (myfis.size() != 0) {
                for (MyFiEntry myFi : myfis) {
                    boolean added = false;
                    for (MyfiWifiGroup wifiGroup : groups) {
                        // See if this group's SSID is equal to the Wi-Fi SSID of current MyFi item.
                        if (wifiGroup.getSsid().equals(myFi.ssid)) {
                            // Add new MyFi item information.
                            wifiGroup.addEntry(
                                    new MyfiEntry(0, // Means MyF-i
                                            myFi.name, // Label is present.
                                            myFi.ssid,
                                            myFi.bssid,
                                            myFi.registeredDate));
                            added = true;
                            break;
                        }/* End of [if] */
                    }/* End of [for] each group */

                    // In here, mean we can't found group.
                    // So, we create new group and add this Group into new group.
                    if (!added) {
                        MyfiWifiGroup group2 = new MyfiWifiGroup();
                        groups.add(group2);

                        group2.addEntry(
                                new MyfiEntry(1,
                                        myFi.name, // Label is present.
                                        myFi.ssid,
                                        myFi.bssid,
                                        myFi.registeredDate));
                    }/* End of [if] */
                }/* End of [for] each MyFi */
            }/* End of [if] */

            // The adapter is set on the list view on every rebuild, then notified of the new
            // groups.
            adapter.setGroups(groups);

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", logTag, e);
        } finally {
            if (myfis != null) {
                myfis.clear(); // Clean up.
            }// end of [if]
        }// end of finally
    }

    private ViewPairListener actionListener = new ItemActionListener(this);

    @Override
    public final void addMyfi(String ssid, String bssid, String place) {
        try {
            // The two fixed place labels sent by OkClickListener are swapped for string resources
            // before storing, and a custom name is kept as typed.
            String _place = place;
            if (place.equals("\uc9d1")) {
                _place = getString(R.string.myfi_dialog_home);
            } else if (place.equals("\ud68c\uc0ac/\ud559\uad50")) {
                _place = getString(R.string.myfi_dialog_office);
            }// end of [if] elseif

            EventLogger.getInstance(getActivity());
            AnalyticsReporter.addUbReport(EventLogger.myFiRegist(ssid, _place).toMap());

            Logger.logDebug("PROJX", logTag, "add MyFi:" + ssid + "/" + bssid);

            // The entry is saved as MYFI_USER with the current time as its registration date, then
            // the service is notified, the list rebuilt and a scan queued.
            myfiStore.saveRecord(new MyFiEntry(bssid, ssid, _place, System
                    .currentTimeMillis(), MyFiType.MYFI_USER));
            XBroadcast.sendServiceIntent(getActivity(), logTag, "X_ANSCONFIG");
            refreshListData();
            taskQueue.post(new ScanTask(this));

        } catch (Throwable e) {
            Logger.logErrorTrace("PROJX", logTag, e);
        }
    }

} // end of class [MyfiFragment]
