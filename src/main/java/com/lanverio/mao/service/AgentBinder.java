package com.lanverio.mao.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.lanverio.agent.sdk.Types;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.AgentManager;
import com.lanverio.mao.agent.SocketProvider;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.ServiceLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Client channel of the agent service. onBind hands out its Messenger; an SDK client sends
 * message 1000003 whose obj is an Intent with Types.Extra keys and whose replyTo is the client's
 * Messenger. The first message of a client registers it and starts its report session, later ones
 * update the session, and a DESTROYED player state or a download state ends it. Status goes back
 * to the clients as message 2000001 through the MessengerRegistry.
 */
final class AgentBinder {
	final String tag = "Binder@" + Integer.toHexString(hashCode());

	private final AgentService service;
	final TaskScheduler uiDispatcher;
	private final TaskScheduler workDispatcher;
	private final ServiceComponent component;
	/**
	 * Null after release.
	 */
	volatile MessengerRegistry clients;
	private volatile SocketProvider agent;
	private final NamedRunnable cleanupTask = new CleanupClientsTask(this, "Binder:cleanup");

	AgentBinder(AgentService service, TaskScheduler uiDispatcher, TaskScheduler workDispatcher, ServiceComponent component) {
		this.service = service;
		this.uiDispatcher = uiDispatcher;
		this.workDispatcher = workDispatcher;
		this.component = component;
		this.clients = new MessengerRegistry(new Handler(Looper.getMainLooper(), new ClientMessageRelay(workDispatcher)));
	}

	final IBinder getBinder() {
		MessengerRegistry registry = this.clients;
		return registry != null ? registry.getBinder() : null;
	}

	/**
	 * The agent supplies the local port that refresh sends to the clients.
	 */
	final void bindChannel(AgentManager core) {
		this.agent = core;
	}

	/**
	 * Shows the message as an error notification (message 103 with state ERROR).
	 */
	final void reportError(String message) {
		ServiceLog.logError("PROJX", tag, "error: " + message);
		uiDispatcher.sendMessage(Message.obtain(null, 103, AgentState.ERROR.ordinal(), 0, message));
	}

	final void release() {
		workDispatcher.remove(cleanupTask);
		MessengerRegistry registry = this.clients;
		this.clients = null;
		this.agent = null;
		if (registry != null) {
			registry.clear();
		}
	}

	/**
	 * Runs on the work scheduler.
	 */
	final void handleMessage(Message msg) {
		MessengerRegistry registry = this.clients;
		if (registry == null || msg.what != 1000003 || !(msg.obj instanceof Intent)) {
			return;
		}
		Intent intent = (Intent) msg.obj;
		IntentHandler controller = component.getController();
		long timestamp = intent.getLongExtra(Types.Extra.AGENT_TIMESTAMP.name(), 0L);

		ClientRegistration client = registry.findByTimestamp(timestamp);
		if (client == null) {
			client = registry.register(msg);
			// The new client learns the agent's local port at once.
			registry.sendTo(client.replyTo, createStateIntent());
			if (controller != null) {
				controller.onScreenOn(intent);
			}
		} else {
			client.intent = intent;
		}

		if (intent.hasExtra(Types.Extra.AGENT_EXCEPTION.name())) {
			DebugReporter.report("client " + client + ": " + intent.getStringExtra(Types.Extra.AGENT_EXCEPTION.name()));
		}
		if (controller != null) {
			controller.onIntentUpdate(intent);
		}

		boolean ended = intent.hasExtra(Types.Extra.AGENT_DOWNLOAD_STATE.name())
				|| intent.getSerializableExtra(Types.Extra.AGENT_PLAYER_STATE.name()) == Types.AgentPlayerState.DESTROYED;
		if (ended) {
			endSession(registry, client, intent);
		}
	}

	private void endSession(MessengerRegistry registry, ClientRegistration client, Intent intent) {
		IntentHandler controller = component.getController();
		if (controller != null) {
			controller.onScreenOff(intent);
		}
		registry.unregister(client.replyTo);
		workDispatcher.remove(cleanupTask);
		workDispatcher.postDelayed(cleanupTask, 60000L);
	}

	/**
	 * Ends the session of the client with this replyTo or, with null, of every client whose
	 * process is gone. With stop, the service is asked to stop (message 101) once no client is left.
	 */
	final void disconnectClient(Messenger replyTo, boolean stop) {
		MessengerRegistry registry = this.clients;
		if (registry == null) {
			return;
		}
		ArrayList gone = new ArrayList();
		synchronized (registry.lock) {
			for (Iterator it = registry.clients.iterator(); it.hasNext();) {
				ClientRegistration client = (ClientRegistration) it.next();
				if (replyTo != null ? replyTo.equals(client.replyTo)
						: (client.replyTo == null || !client.replyTo.getBinder().isBinderAlive())) {
					gone.add(client);
				}
			}
		}
		IntentHandler controller = component.getController();
		for (Iterator it = gone.iterator(); it.hasNext();) {
			ClientRegistration client = (ClientRegistration) it.next();
			ServiceLog.logDebug("PROJX", tag, "disconnect " + client);
			if (controller != null) {
				controller.onScreenOff(client.intent);
			}
			registry.unregister(client.replyTo);
		}
		if (stop && registry.getCount() == 0) {
			uiDispatcher.sendMessage(Message.obtain(null, 101, "unbind"));
		}
	}

	/**
	 * Called from the status listeners' thread; the status is handled on the work scheduler.
	 */
	final void postStatusReport(AgentContext status) {
		workDispatcher.post(new ServiceEventTask(this, "Binder:status", status));
	}

	/**
	 * Sends the agent's current state to every client.
	 */
	final void refresh() {
		MessengerRegistry registry = this.clients;
		if (registry != null) {
			registry.broadcast(null, createStateIntent());
		}
	}

	/**
	 * Sends a status to the clients of the package it names.
	 */
	final void applyStatus(AgentContext status) {
		MessengerRegistry registry = this.clients;
		String packageName = status.getString(DataKey.SESSION_PACKAGENAME);
		if (registry != null && packageName != null) {
			for (Iterator it = registry.findByPackage(packageName).iterator(); it.hasNext();) {
				registry.sendTo(((ClientRegistration) it.next()).replyTo, status.getIntent());
			}
		}
	}

	private Intent createStateIntent() {
		Intent intent = new Intent();
		SocketProvider provider = this.agent;
		if (provider != null) {
			ServerSocket[] sockets = provider.getServerSockets();
			if (sockets != null && sockets.length > 0 && sockets[0] != null) {
				intent.putExtra(DataKey.LOCALHOST_PORT.name(), sockets[0].getLocalPort());
			}
		}
		return intent;
	}
}
