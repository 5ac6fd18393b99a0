/*
 * A local broadcast receiver that forwards each received intent to an IntentCallback.
 * startListening registers it on one action and stopListening unregisters it, both through the
 * constructor's context; sendMessage is a static sender on the same in-process bus. Debug logging
 * in all three runs only when AgentConfig.isDebug holds.
 */
package com.lanverio.cleanwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.tunnel.web.AmsLog;
import com.lanverio.mao.log.Logger;

public class XUIBroadcast extends BroadcastReceiver {
	private static final String TAG = "PROJX";

	private final String logTag = "XUIBroadcast@"+Integer.toHexString(hashCode());
	private final Context context;
	private final IntentCallback handler;

	public XUIBroadcast(Context context, IntentCallback handler) {
		super();
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * The tag is used only in the debug log; the filter matches just the given action.
	 */
	public final void startListening(String tag, String action) {
		if (AgentConfig.isDebug()) {
			Logger.logDebug(TAG, logTag, "start " +tag);
		}
		
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter(action));
	}

	public final void stopListening(String tag) {
		if (AgentConfig.isDebug()) {
			Logger.logDebug(TAG, logTag, "stop " +tag);
		}
		
		LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (AgentConfig.isDebug()) {
    		Logger.logDebug(TAG, logTag, "onReceive: " +intent);
    	}
    	
    	// With a null handler a received intent is logged and otherwise dropped.
    	if (handler != null) {
    		handler.onIntent(intent);
    	}
    }
	
	public static void sendMessage(Context context, Intent intent) {
		// A null intent is ignored rather than sent.
		if (intent != null) {
			if (AgentConfig.isDebug()) {
				AmsLog.logDebug(TAG, "XUIBroadcast", "sendMessage: " +intent.getExtras());
			}
			
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
