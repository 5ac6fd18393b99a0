/*
 * Bridges local broadcasts to an IntentHandler and wraps control of the agent service. An instance
 * registers itself with LocalBroadcastManager for one action, so it hears only broadcasts sent
 * inside this process, and it forwards each intent to its listener. The static helpers start the
 * service when AgentPrefs.isAnyOptionXC() is true, stop it, check by class name whether it is
 * running, and send action intents that carry a client extra. requestStop sends the STOP_X action
 * that StopIntentListener handles.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.APService;

import java.util.List;

public class XBroadcast extends BroadcastReceiver {
    private final String        tag = "XBroadcast@" + Integer.toHexString(hashCode());
    private final Context       context;
    private final IntentHandler listener;

    public XBroadcast(Context context, IntentHandler listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The tag argument only labels the log line. Each call adds another filter for this receiver,
     * and unregister removes all of them at once.
     */
    public final void register(String tag, String action) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", this.tag, "start " + tag);
        }
        
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(action));
    }

    public final void unregister(String tag) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", this.tag, "stop " + tag);
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    // receive intent
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", tag, "onReceive: " + intent);
        }

        // With no listener the intent is only logged.
        if (listener != null) {
            listener.handleIntent(intent);
        }
    }

    /**
     * Does nothing beyond a debug log when AgentPrefs.isAnyOptionXC() is false. The returned
     * ComponentName is used only for logging.
     */
    public static void startService(Context context, String client) {
        if (AgentPrefs.isAnyOptionXC()) {
            ComponentName comp;
            comp = APService.startAgentService(context, client);
            
            if (AgentConfig.isDebug()) {
            	 Log.e("devtrace", "XBroadcast.java, startService(),");
                AmsLog.logDebug("PROJX", "XBroadcast", "startService: " + client + " " + comp);
            }
        } else if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", "XBroadcast", "startService skipped by user off");
        }
    }

    public static void stopService(Context context, String client) {
        boolean cc = false;
        
        Log.e("devtrace", "XBroadcast.java, stopService(),");

        // The boolean result from APService is only logged.
        cc = APService.stopAgentService(context, client);
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", "XBroadcast", "stopService: " + client + " " + cc);
        }
    }

    public static void requestStop(Context context, String client) {
        sendServiceIntent(context, client, "STOP_X");
    }

    /**
     * Matches running services by class name against the configured agent service name. A missing
     * ActivityManager or a null name on either side gives false.
     */
    public static boolean isServiceRunning(Context context) {
    	String svcName = AgentConfig.getAgentServiceClassName();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        if (manager == null) {
            return false;
        }

        // Integer.MAX_VALUE asks for the whole list with no cap.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo symbol : services) {
            String name = symbol.service.getClassName();
            
            if (name != null && svcName != null && name.equals(svcName)) {
                return true;
            }
        }

        return false;
    }

    public static void sendServiceIntent(Context context, String client, String action) {
        if (AgentConfig.isDebug()) {
            AmsLog.logDebug("PROJX", "XBroadcast", "sendServiceIntent: " + client + " " + action);
        }
        Intent intent = new Intent(action);
        intent.putExtra("client", client);
        // LocalBroadcastManager delivers asynchronously, and only to receivers registered through
        // it in this process, such as an XBroadcast registered for the same action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
