/*
 * Tracks which Android network types are connected and what address each has, and passes
 * connectivity broadcasts on to registered NetCallbacks. ReceiverListener queues each broadcast as
 * MSG_RECEIVE. onMessage then updates the per-type connected and addresses arrays and the
 * NetworkInfo snapshot, tells RouteManager about mobile sub-type changes, and notifies callbacks.
 * A MSG_QUERY poll re-reads the state and keeps rescheduling itself while no type is connected.
 * The arrays are indexed by ConnectivityManager type constant, so only types 0 to 6 fit them.
 * start registers for broadcasts, and stop3 drops all callbacks and unregisters.
 */
package com.lanverio.mao.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.lanverio.app.base.APReceiver;
import com.lanverio.app.base.IntentReceiver;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.WatchdogHandler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.db.NetworkRecord;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class NetMonitor extends WatchdogHandler implements NetListener
{
    /**
     * The identity-hash suffix tells instances apart in logs; ReceiverListener logs under the same
     * tag, which is why the field has package access.
     */
    final String tag = "NetMonitor@" + Integer.toHexString(hashCode());

    /**
     * Package-visible so ReceiverListener can queue broadcast intents under this code; MSG_QUERY
     * is only scheduled from inside this class.
     */
    static final int MSG_RECEIVE = 1;
    private static final int MSG_QUERY   = 2;

    /**
     * Delay handed to messageQueue.schedule for the first query after start and for every retry
     * while nothing is connected.
     */
    private static final long DELAY_BASE = 1000;

    private final Context           context;
    private final APReceiver        receiver;
    private final ConnectivityManager connectivityManager;
    private final WifiManager       wifiManager;
    private final TelephonyTracker  telephonyTracker;
    private final RouteManager      routeManager;

    /**
     * Guards only callbacks; the per-type arrays are written without it.
     */
    private final Object     lock = new Object();
    /**
     * Raw list of NetCallback that is cast back when iterated; addCallback skips null but does not
     * reject duplicates, so the same callback can be held twice.
     */
    private final List       callbacks;

    /**
     * Indexed by type constant 0 to 6 (TYPE_MOBILE through TYPE_WIMAX); networkInfos is a snapshot
     * refreshed on each connectivity broadcast and used as the fallback in isAvailableOrForced.
     */
    private final NetworkInfo[] networkInfos = new NetworkInfo[7];
    private final boolean[] connected = new boolean[7];
    /**
     * Holds raw address bytes per type; queryAddress yields bytes only for Wi-Fi, so entries for
     * the mobile types stay null.
     */
    private final byte[][] addresses = new byte[7][];

    /**
     * Forwards receiver intents into messageQueue; start attaches it to receiver.
     */
    private IntentReceiver listener = new ReceiverListener(this);

    /**
     * Seeds state synchronously so that isAvailable and getAddress can answer before the first
     * broadcast. Connected flags are read first because addresses are only queried for connected
     * types. RouteManager is created last and is handed this fully seeded monitor.
     */
    public NetMonitor(Context context, TaskScheduler taskScheduler)
    {
        super("NetMonitor", taskScheduler);

        this.context = context;
        this.receiver = new APReceiver();
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.telephonyTracker = new TelephonyTracker(telephonyManager, connectivityManager);

        callbacks = new ArrayList();

        for (int i = 0; i < connected.length; i++)
        {
            connected[i] = queryConnected(i);
        }

        for (int i = 0; i < addresses.length; i++)
        {
            addresses[i] = connected[i] ? queryAddress(i) : null;
        }

        for (int i = 0; i < networkInfos.length; i++)
        {
            networkInfos[i] = connectivityManager.getNetworkInfo(i);
        }

        this.routeManager = new RouteManager(this);
    }

    @Override
    public final void addCallback(NetCallback cb)
    {
        if (cb != null)
        {
            synchronized (lock)
            {
                callbacks.add(cb);
            }
        }
    }

    /**
     * Callbacks run while the lock is held and the list is being iterated. A callback must not
     * call addCallback from inside onNetworkEvent, because changing the list mid-loop makes the
     * iteration throw ConcurrentModificationException.
     */
    private void notifyCallbacks(int type, boolean on, Intent intent)
    {
        synchronized (lock)
        {
            // Only DUN, MMS, SUPL and HIPRI go through the RouteManager dedupe, and only when
            // RouteManager reports support; TYPE_MOBILE, Wi-Fi, WiMAX and the -1 used for other
            // broadcasts always reach every callback.
            boolean managed = routeManager.isSupported() && isMobileType(type);

            for (Object obj : callbacks)
            {
                NetCallback cb = (NetCallback) obj;
                if (cb != null)
                {
                    if (managed)
                    {
                        // Each managed callback is told about a connect and a disconnect at most once
                        FeatureRequest entry = routeManager.getRequest(cb);
                        // Callbacks without a FeatureRequest are notified every time. Example: two
                        // CONNECTED broadcasts for HIPRI reach a callback that has a request only
                        // once, and a later disconnect still reaches it once, because released is
                        // tracked separately from fakeStarted.
                        if (entry != null)
                        {
                            if (on)
                            {
                                if (entry.fakeStarted)
                                {
                                    continue;
                                }
                                entry.fakeStarted = true;
                            }
                            else
                            {
                                if (entry.released)
                                {
                                    continue;
                                }
                                entry.released = true;
                            }
                        }
                    }
                    cb.onNetworkEvent(type, on, intent);
                }
            }
        }
    }

    /**
     * Posts a NotifyTask that later calls cb from the queue with a synthetic intent; unlike
     * notifyCallbacks it bypasses the lock and the FeatureRequest flags, and cb does not need to
     * be registered. A null cb is ignored.
     */
    public final void notifyAsync(int type, boolean on, NetCallback cb)
    {
        if (cb != null)
        {
            messageQueue.post(new NotifyTask(this, cb, type, on));
        }
    }

    @Override
    public final void start()
    {
        super.start();

        receiver.setListener(listener);

        // Registers for connectivity changes plus four Wi-Fi actions; only CONNECTIVITY_ACTION
        // updates state, while the Wi-Fi ones reach callbacks as type -1.
        receiver.registerFilter(context, ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.registerFilter(context, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        receiver.registerFilter(context, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        receiver.registerFilter(context, WifiManager.WIFI_STATE_CHANGED_ACTION);
        receiver.registerFilter(context, WifiManager.NETWORK_IDS_CHANGED_ACTION);

        // First poll after DELAY_BASE; refresh keeps rescheduling it while no type is connected.
        this.messageQueue.schedule(MSG_QUERY, DELAY_BASE);
    }

    @Override
    public final void stop3()
    {
        super.stop3();

        // Clearing under lock keeps a notifyCallbacks loop that is already running from seeing the
        // list change mid-iteration.
        synchronized (lock)
        {
            callbacks.clear();
        }

        receiver.unregister(context);

        routeManager.clear("stop");
    }

    // Type 9 (ethernet, as reported by emulators) is replaced by the active network
    private NetworkInfo resolveActiveNetwork(NetworkInfo ni)
    {
        // Null passes through unchanged. A type-9 info with no active network is also returned as
        // is, and onMessage's switch then ignores it because 9 is outside the 0 to 6 range.
        if (ni != null)
        {
            switch (ni.getType())
            {
                case 9:
                {
                    NetworkInfo active = connectivityManager.getActiveNetworkInfo();
                    if (active != null)
                    {
                        Logger.logWarning("PROJX", tag, "EMUL: "+ni.getTypeName()+"["+ni.getType()+"] -> "+active.getTypeName()+"["+active.getType()+"]");
                        ni = active;
                    }
                    break;
                }
            }
        }
        return ni;
    }

    private void checkAllConnected()
    {
        // none means no type 0 to 6 is connected and all means every one is; when states are
        // mixed, neither branch fires.
        boolean none = true;
        boolean all = true;
        for (int i = 0; i < connected.length; i++)
        {
            if (connected[i])
            {
                none = false;
            }
            else
            {
                all = false;
            }
        }
        if (none)
        {
            Logger.logWarning("PROJX", tag, "No network! checking...");
            // Re-arms the poll: MSG_QUERY runs refresh, which calls back here, so the query
            // repeats every DELAY_BASE until some type connects.
            this.messageQueue.schedule(MSG_QUERY, DELAY_BASE);
        }
        if (all) Logger.logWarning("PROJX", tag, "All networks connected!");
    }

    private void refresh()
    {
        for (int i = 0; i < connected.length; i++)
        {
            connected[i] = queryConnected(i);
            // Addresses are re-read only for connected types; a type that dropped keeps its
            // previous bytes until a disconnect broadcast nulls them in onMessage.
            if (connected[i])
            {
                addresses[i] = queryAddress(i);
            }
        }
        checkAllConnected();
    }

    @Override
    public final void onMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_RECEIVE:
            {
                // ReceiverListener puts the broadcast intent in msg.obj.
                Intent intent = (Intent) msg.obj;
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                    netInfo = resolveActiveNetwork(netInfo);

                    // All seven NetworkInfos are re-read on every connectivity broadcast, even one
                    // without an info extra, so the isAvailableOrForced fallback reflects the
                    // latest platform state.
                    for (int i = 0; i < networkInfos.length; i++)
                    {
                        networkInfos[i] = connectivityManager.getNetworkInfo(i);
                    }

                    // A connectivity broadcast without an info extra updates only the snapshot and
                    // notifies no one.
                    if (netInfo != null)
                    {
                        long start = System.currentTimeMillis();

                        int type = netInfo.getType();

                        NetworkInfo.State state = netInfo.getState();
                        String password = null;
                        String bssid = null;
                        String addressStr = null;
                        // feedback decides whether callbacks hear about this broadcast; it stays
                        // false for types outside 0 to 6 and for an incomplete Wi-Fi connect.
                        boolean feedback = false;

                        switch (type)
                        {
                            case ConnectivityManager.TYPE_MOBILE:
                            case ConnectivityManager.TYPE_MOBILE_DUN:
                            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                            case ConnectivityManager.TYPE_MOBILE_MMS:
                            case ConnectivityManager.TYPE_MOBILE_SUPL:
                            case ConnectivityManager.TYPE_WIMAX:
                            {
                                // Any state other than CONNECTED, such as CONNECTING or SUSPENDED,
                                // is handled as a disconnect.
                                if (state == NetworkInfo.State.CONNECTED)
                                {
                                    feedback = true;
                                    connected[type] = true;
                                    // queryAddress returns bytes only for Wi-Fi, so for these
                                    // types addresses[type] ends up null even when connected.
                                    addresses[type] = queryAddress(type);
                                    addressStr = StringUtil.toDottedAddress(addresses[type]);
                                }
                                else
                                {
                                    feedback = true;
                                    connected[type] = false;
                                    addresses[type] = null;
                                }
                                break;
                            }
                            case ConnectivityManager.TYPE_WIFI:
                            {
                                if (state == NetworkInfo.State.CONNECTED)
                                {
                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    if (wifiInfo != null)
                                    {
                                        int address = wifiInfo.getIpAddress();
                                        // password holds whatever NetworkRecord.extractSsid
                                        // returns for the SSID.
                                        password = NetworkRecord.extractSsid(wifiInfo.getSSID());
                                        bssid = wifiInfo.getBSSID();
                                        // A Wi-Fi connect counts only with a non-zero IP, a
                                        // non-null extracted SSID and a BSSID; otherwise flags and
                                        // address keep their old values and no callback is told.
                                        // Example: a CONNECTED broadcast where getIpAddress()
                                        // returns 0 leaves connected[TYPE_WIFI] as it was and
                                        // feedback false.
                                        if (address != 0 && password != null && bssid != null)
                                        {
                                            feedback = true;
                                            connected[type] = true;
                                            // Converts the int IP the same way queryAddress does,
                                            // through StringUtil.intToBytes.
                                            addresses[type] = StringUtil.intToBytes(address);
                                            addressStr = StringUtil.toDottedAddress(addresses[type]);
                                        }
                                    }
                                }
                                else
                                {
                                    // A Wi-Fi disconnect always clears the flag and address and is
                                    // always reported.
                                    feedback = true;
                                    connected[type] = false;
                                    addresses[type] = null;
                                }
                                break;
                            }
                        }

                        // A disconnect that leaves no type connected restarts the MSG_QUERY poll
                        // from here.
                        checkAllConnected();

                        long profile = System.currentTimeMillis() - start;

                        if (AgentConfig.isDebug())
                        {
                            Logger.logDebug("PROJX", tag, ".onReceive: " + state + " " + type + " " + netInfo.getTypeName() + " " + addressStr + " " + password + " " + bssid + " " + feedback + " PROFILE(" + profile + "ms)");
                        }

                        // RouteManager hears about the change before callbacks are notified, and
                        // on a managed disconnect it is cleared before notifyCallbacks reads its
                        // FeatureRequests.
                        boolean managed = routeManager.isSupported() && isMobileType(type);
                        boolean on = state == NetworkInfo.State.CONNECTED;
                        if (managed)
                        {
                            routeManager.onConnectivityChanged(type, on);
                        }
                        if (managed && !on)
                        {
                            routeManager.clear("receive");
                        }

                        if (feedback)
                        {
                            notifyCallbacks(type, on, intent);
                        }
                    }
                }
                else
                {
                    // Non-connectivity actions (scan results, supplicant state, Wi-Fi state,
                    // network ids) go to every callback as type -1 and off, with the raw intent;
                    // -1 is not a mobile type, so no callback is skipped.
                    notifyCallbacks(-1, false, intent);
                }
                break;
            }
            case MSG_QUERY:
                // Poll path: re-reads every type and reschedules itself through checkAllConnected
                // when none is connected.
                refresh();
                break;
        }
    }

    @Override
    public final boolean isAvailable(int type)
    {
        // Plain check with no widening to the mobile sub-types.
        return isAvailableOrForced(type, false);
    }

    @Override
    public final boolean isAvailableOrForced(int type, boolean forced)
    {
        boolean result = false;
        // Every listed case reads connected[type]; type must be 0 to 6, because the snapshot
        // fallback below indexes networkInfos[type] for any type.
        switch (type)
        {
            case ConnectivityManager.TYPE_WIFI: result = connected[type]; break;
            case ConnectivityManager.TYPE_MOBILE: result = connected[type]; break;
            case ConnectivityManager.TYPE_MOBILE_HIPRI: result = connected[type]; break;
            case ConnectivityManager.TYPE_MOBILE_MMS: result = connected[type]; break;
            case ConnectivityManager.TYPE_MOBILE_SUPL: result = connected[type]; break;
            case ConnectivityManager.TYPE_MOBILE_DUN: result = connected[type]; break;
            case ConnectivityManager.TYPE_WIMAX: result = connected[type]; break;
        }
        // forced widens TYPE_MOBILE to any connected type from MMS (2) to WIMAX (6), which leaves
        // out Wi-Fi (1). Example: forced, connected[0] false and connected[5] (HIPRI) true gives
        // true.
        if (!result && forced && type == ConnectivityManager.TYPE_MOBILE)
        {
            for (int i = ConnectivityManager.TYPE_MOBILE_MMS; i <= ConnectivityManager.TYPE_WIMAX; i++)
            {
                if (connected[i])
                {
                    result = true;
                    break;
                }
            }
        }

        // Last resort is the NetworkInfo snapshot, which can report connected when the flags do
        // not, for example after a Wi-Fi connect that was rejected for a zero IP.
        if (!result)     result = (networkInfos[type] != null) && networkInfos[type].isConnected();

        return result;
    }

    @Override
    public final byte[] getAddress(int type)
    {
        // Returns the stored array itself, so a caller that changes it changes this monitor's
        // state; the result is null for mobile types and for types not found connected.
        return addresses[type];
    }

    @Override
    public final WifiManager getWifiManager()
    {
        return wifiManager;
    }

    @Override
    public final ConnectivityManager getConnectivityManager()
    {
        return connectivityManager;
    }

    @Override
    public final int useNetworkFeature(int type, boolean enable, NetCallback cb)
    {
        // -1 comes back when RouteManager is unsupported and the type has no feature name, which
        // is the case for TYPE_MOBILE, Wi-Fi and WiMAX.
        int result = -1;

        if (routeManager.isSupported())
        {
            if (enable) result = routeManager.startUsingNetworkFeature(type, cb);
            else        result = routeManager.stopUsingNetworkFeature(type, cb);
        }
        else
        {
            String feature = featureName(type);
            if (feature != null)
            {
                if (enable)
                {
                    // Legacy path: the feature string from featureName is requested on
                    // TYPE_MOBILE, and the platform's int result is passed back unchanged.
                    result = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
                    Logger.logDebug("PROJX", tag, "startUsingNetworkFeature(" + feature + ") " + result);
                }
                else
                {
                    result = connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
                    Logger.logDebug("PROJX", tag, "stopUsingNetworkFeature(" + feature + ") " + result);
                }
            }
        }

        return result;
    }

    @Override
    public final boolean requestRoute(int type, InetAddress address)
    {
        // Routes are only requested for MMS and HIPRI; any other type is reported through
        // DebugReporter and yields false.
        boolean result = false;
        switch (type)
        {
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            {
                // Null, wildcard and loopback targets are rejected and reported, and the result
                // stays false.
                if (address != null && !address.isAnyLocalAddress() && !address.isLoopbackAddress())
                {
                    if (routeManager.isSupported())
                    {
                        result = routeManager.requestRouteToHost(type, address);
                    }
                    else if (address != null)
                    {
                        if (address instanceof Inet6Address)
                        {
                            // IPv6 routes go through the hidden requestRouteToHostAddress method
                            try
                            {
                                Method method = connectivityManager.getClass().getMethod("requestRouteToHostAddress", int.class, InetAddress.class);
                                // result stays false if the method is absent or the call fails,
                                // because every reflection exception below is swallowed.
                                result = (Boolean) method.invoke(connectivityManager, type, address);

                                if (AgentConfig.isDebug())
                                {
                                    Logger.logDebug("PROJX", tag, "requestRouteToHost(" + type + "," + address + ") " + result);
                                }
                            }
                            catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
                            {
                            }
                        }
                        else
                        {
                            // IPv4 is packed into an int through addressToInt for the int overload
                            // of requestRouteToHost.
                            int resolvedAddress = addressToInt(address);
                            result = connectivityManager.requestRouteToHost(type, resolvedAddress);
                            if (AgentConfig.isDebug())
                            {
                                Logger.logDebug("PROJX", tag, "requestRouteToHost(" + type + "," + StringUtil.ipFromInt(resolvedAddress) + ") " + result);
                            }
                        }
                    }
                }
                else
                {
                    DebugReporter.report("NetMonitor: invalid target address !!! : type = " + type + ", address = " + address);
                }
                break;
            }

            default:
            {
                DebugReporter.report("NetMonitor:invalid mobile sub type !!! : type = " + type + ", address = " + address);
                break;
            }
        }
        return result;
    }

    /**
     * Maps the four mobile sub-types to feature strings for start/stopUsingNetworkFeature; any
     * other type returns null.
     */
    public static String featureName(int type)
    {
        String result = null;
        switch (type)
        {
            case ConnectivityManager.TYPE_MOBILE_DUN:    result = "enableDUN";   break;
            case ConnectivityManager.TYPE_MOBILE_HIPRI:  result = "enableHIPRI"; break;
            case ConnectivityManager.TYPE_MOBILE_MMS:    result = "enableMMS";   break;
            case ConnectivityManager.TYPE_MOBILE_SUPL:   result = "enableSUPL";  break;
        }
        return result;
    }

    /**
     * Packs the last four address bytes into an int, which for IPv4 is the whole address; null
     * gives 0, and the byte order is whatever StringUtil.lastFourBytesAsInt uses.
     */
    public static int addressToInt(InetAddress address)
    {
        return (address != null) ? StringUtil.lastFourBytesAsInt(address.getAddress()) : 0;
    }

    /**
     * The local connected shadows the field. After resolveActiveNetwork, an info whose type no
     * longer matches the requested one counts as not connected, and a null info for an unsupported
     * type also gives false.
     */
    private boolean queryConnected(int type)
    {
        long start = System.currentTimeMillis();

        boolean connected = false;
        NetworkInfo netInfo = resolveActiveNetwork( connectivityManager.getNetworkInfo(type) );
        if (netInfo != null)
        {
            if (type == netInfo.getType())
            {
                connected = netInfo.isConnected();
            }

            if (connected && AgentConfig.isDebug())
            {
                long profile = System.currentTimeMillis() - start;
                Logger.logDebug("PROJX", tag, "NET: " + type + " " + netInfo.getTypeName() + " PROFILE("+profile+"ms)");
            }
        }

        return connected;
    }

    /**
     * Only Wi-Fi has an address source here, so every other type returns null. A zero Wi-Fi IP
     * still yields a byte array, unlike the check in onMessage. Any Throwable, including one from
     * the debug log, is logged, and bytes as set so far are returned.
     */
    private byte[] queryAddress(int type)
    {
        byte[] bytes = null;
        try
        {
            long start = System.currentTimeMillis();

            switch (type)
            {
                case ConnectivityManager.TYPE_WIFI:
                {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null)
                    {
                        int address = wifiInfo.getIpAddress();
                        bytes = StringUtil.intToBytes(address);
                    }
                    break;
                }
            }

            if (AgentConfig.isDebug())
            {
                long profile = System.currentTimeMillis() - start;
                if (bytes != null)
                {
                    Logger.logDebug("PROJX", tag, "IP: " + type + " " + StringUtil.toDottedAddress(bytes) + " PROFILE(" + profile + "ms)");
                }
            }
        }
        catch (Throwable e)
        {
            Logger.logErrorTrace("PROJX", tag, e);
        }
        return bytes;
    }

    /**
     * Only the four sub-types that have feature names count; TYPE_MOBILE and WiMAX are not mobile
     * types here.
     */
    private static boolean isMobileType(int type)
    {
        boolean result;
        switch (type)
        {
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Scans every interface and keeps the last non-loopback address whose text contains no ':', so
     * IPv6 is skipped and, with several IPv4 interfaces, the one enumerated last wins. Any error,
     * including a null enumeration when no interfaces exist, ends the scan and returns what was
     * found so far, possibly null.
     */
    public static InetAddress getLocalAddress()
    {
        long start = System.currentTimeMillis();

        InetAddress result = null;
        try
        {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements())
            {
                NetworkInterface ni = networkInterfaces.nextElement();
                Enumeration<InetAddress> nias = ni.getInetAddresses();
                while (nias.hasMoreElements())
                {
                    InetAddress ia = nias.nextElement();
                    if (!ia.isLoopbackAddress() && !ia.getHostAddress().toString().contains(":"))
                    {
                        result = ia;
                    }
                }
            }
        }
        catch (Throwable e)
        {
        }

        if (AgentConfig.isDebug())
        {
            long profile = System.currentTimeMillis() - start;
            Logger.logDebug("PROJX", "NetMonitor", ".getLocalIPAddress: " + result + " " + profile+"ms");
        }

        return result;
    }
}
