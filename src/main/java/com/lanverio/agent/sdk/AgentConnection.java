package com.lanverio.agent.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Connection to the agent service: hands the service's Messenger to the AgentMessenger, and clears
 * it when the service goes away.
 */
final class AgentConnection implements ServiceConnection {
	final AgentMessenger messenger;

	AgentConnection(final AgentMessenger messenger) {
		this.messenger = messenger;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		AgentLogger.logDebug("onServiceConnected " + name);
		// A host that hands no binder leaves the messages queued.
		messenger.connected(service != null ? new Messenger(service) : null);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		AgentLogger.logDebug("onServiceDisconnected " + name);
		messenger.connected(null);
	}
}
