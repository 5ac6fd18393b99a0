/*
 * Handles replies from the agent service on the component's looper.
 */
package com.lanverio.agent.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ReplyHandler extends Handler {
	AgentComponent owner;
	
	@Override
	public final void handleMessage(Message msg) {
		try {
			Intent data = (Intent) msg.obj;
			String msgName = String.valueOf(data.getExtras());
			AgentLogger.logError("handleMessage : "+msgName);
			
			if (owner.listener != null && data != null) {
				AgentStateListener stateListener = owner.listener;
			}
		}catch(Throwable t) {
			// Any failure while handling a reply is sent back to the agent as the AGENT_EXCEPTION
			// extra carrying the stack trace.
			owner.sendExtra(Types.Extra.AGENT_EXCEPTION.name(), Log.getStackTraceString(t));
		}
	}
}
