/*
 * Sends one agent status event to the bound clients. Each flag bit set on the event selects a
 * client ServiceType to receive the event's intent, checked in a fixed order. Some bits also
 * refresh the binder, apply status, or send message 103 to the UI scheduler. The checks are
 * independent, so one event can reach several client types.
 */
package com.lanverio.mao.service;

import android.os.Message;

import com.lanverio.agent.sdk.Types.ServiceType;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class ServiceEventTask extends NamedRunnable {
	final AgentBinder binder;
	final AgentContext clientInfo;
	
	ServiceEventTask(AgentBinder binder, String name, AgentContext clientInfo) {
		super(name);
		this.binder = binder;
		this.clientInfo = clientInfo;
	}

	@Override
	protected final void execute() {
		// Runs only when flag 524288 comes with a localhost port: the port is logged and the
		// binder refreshed.
		if (clientInfo.hasFlag(524288) && clientInfo.hasValue(DataKey.LOCALHOST_PORT)) {
			int localHostPort = clientInfo.getInt(DataKey.LOCALHOST_PORT, 0);
			Logger.logInfo("PROJX", binder.tag, "localhost prepared " + localHostPort);

			binder.refresh();
		}
		if (clientInfo.hasFlag(1)) {
			binder.clients.broadcast(ServiceType.INTERFACE, clientInfo.getIntent());
		}
		if (clientInfo.hasFlag(2)) {
			if (clientInfo.hasValue(DataKey.ANS_AAT_SWITCH_BOOLEAN)) {
				binder.refresh();
				// The AAT switch value travels as arg1 of message 103: true becomes WORKING's
				// ordinal and false becomes RESTING's, after the binder is refreshed.
				binder.uiDispatcher.sendMessage(Message.obtain(null, 103, (clientInfo.getBoolean(DataKey.ANS_AAT_SWITCH_BOOLEAN) ? AgentState.WORKING : AgentState.RESTING).ordinal(), 0, null));
			}
			binder.clients.broadcast(ServiceType.ACTIVITY, clientInfo.getIntent());
		}
		if (clientInfo.hasFlag(4)) {
			// A missing type is only reported; the broadcast still goes to STREAM clients.
			if (clientInfo.getType() == null) {
				DebugReporter.report("NULL TYPE: "+clientInfo);
			}
			binder.clients.broadcast(ServiceType.STREAM, clientInfo.getIntent());
		}
		if (clientInfo.hasFlag(8)) {
			binder.clients.broadcast(ServiceType.DOWNLOAD, clientInfo.getIntent());
		}
		if (clientInfo.hasFlag(16)) {
			binder.clients.broadcast(ServiceType.UPLOAD, clientInfo.getIntent());
		}
		if (clientInfo.hasFlag(32)) {
			binder.clients.broadcast(ServiceType.WEB, clientInfo.getIntent());
		}
		if (clientInfo.hasFlag(131072)) {
			binder.applyStatus(clientInfo);
		}
		if (clientInfo.hasFlag(524288) && clientInfo.hasValue(DataKey.ANS_NOTIFICATION_INT)) {
			 // Notifications reuse message 103, carrying the notification int as arg1 and its
			 // string as obj.
			 binder.uiDispatcher.sendMessage(Message.obtain(null, 103, clientInfo.getInt(DataKey.ANS_NOTIFICATION_INT, 1), 0, clientInfo.getString(DataKey.ANS_NOTIFICATION_STRING)));
		}
	}
}
