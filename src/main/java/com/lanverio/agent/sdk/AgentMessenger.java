/*
 * Holds one client's binding to the agent service and turns each outgoing Intent into a Message
 * for it. The constructor starts the bind, and messages dispatched before a service Messenger
 * arrives wait in pendingMessages until connected flushes them. Every message carries the client's
 * service type, media type and construction timestamp. Replies come back through replyTo, which
 * wraps the component's ReplyHandler.
 */
package com.lanverio.agent.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class AgentMessenger {
	private Context context;

	private Intent intent;

	private Types.ServiceType serviceType;

	private Types.MediaType mediaType;

	private String url;

	private Messenger serviceMessenger;

	private Messenger replyTo;

	private List pendingMessages;

	private Object lock;

	/**
	 * Taken once at construction, so every message from this client carries the same value.
	 */
	private long timestamp;

	/**
	 * Binds to the agent service (action lanverio.intent.action.AGENTX in the agent package); the
	 * bind intent carries this app's package info. Until the service Messenger arrives, dispatched
	 * messages are queued.
	 */
	AgentMessenger(final Context context, final Types.ServiceType serviceType, final Types.MediaType mediaType, final String url, final ReplyHandler replyHandler) {
		this.context = context;
		this.serviceType = serviceType;
		this.mediaType = mediaType;
		this.url = url;
		this.replyTo = new Messenger(replyHandler);
		this.pendingMessages = new ArrayList();
		this.lock = new Object();
		this.timestamp = System.currentTimeMillis();
		this.intent = new Intent("lanverio.intent.action.AGENTX").setPackage("com.lanverio.cleanwifi");
		try {
			// If the package lookup fails, the error is logged and the bind still goes ahead
			// without package info; dispatch then copies a null value.
			intent.putExtra(Types.Extra.AGENT_PACKAGE_INFO.name(), context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {
			AgentLogger.logErrorStack(e);
		}
		context.bindService(intent, new AgentConnection(this), Context.BIND_AUTO_CREATE);
	}

	/**
	 * Called by the service connection: sets the service Messenger (null once disconnected) and
	 * sends the queued messages in order.
	 */
	final void connected(final Messenger messenger) {
		synchronized (lock) {
			serviceMessenger = messenger;
			if (messenger == null)
				return;
			// Messages go out in the order dispatch queued them, and replyTo is set here because
			// queued messages lack it. A RemoteException on one is logged and the rest are still
			// sent.
			for (Object queued : pendingMessages) {
				((Message) queued).replyTo = replyTo;
				try {
					messenger.send((Message) queued);
				} catch (RemoteException e) {
					AgentLogger.logErrorStack(e);
				}
			}
			pendingMessages.clear();
		}
	}

	public final boolean isConnected() {
		return serviceMessenger != null;
	}

	public final void dispatch(Intent extra) {

		if (extra != null) {
			extra.putExtra(Types.Extra.AGENT_SERVICE_TYPE.name(), serviceType);
			extra.putExtra(Types.Extra.AGENT_MEDIA_TYPE.name(), mediaType);
			extra.putExtra(Types.Extra.AGENT_TIMESTAMP.name(), timestamp);
			extra.putExtra(Types.Extra.AGENT_SDKVERSION.name(), "2.6.2");

			if (url != null) {
				extra.putExtra(Types.Extra.AGENT_URL.name(), url);
				// The redirect flag comes from this app's private preferences and defaults to true
				// when never stored; both extras are added only for a non-null url.
				extra.putExtra(Types.Extra.AGENT_REDIRECT.name(), context.getSharedPreferences("com.lanverio.agent.sdk", Context.MODE_PRIVATE).getBoolean("A001", true));
			}

			// Values the caller already set are kept; otherwise they are copied from the bind
			// intent. REDIRECT_AGENT is never put on that intent here, so its copy is false.
			if (!extra.hasExtra(Types.Extra.AGENT_PACKAGE_INFO.name()))
				extra.putExtra(Types.Extra.AGENT_PACKAGE_INFO.name(), (Parcelable) intent.getParcelableExtra(Types.Extra.AGENT_PACKAGE_INFO.name()));
			if (!extra.hasExtra(Types.Extra.REDIRECT_AGENT.name()))
				extra.putExtra(Types.Extra.REDIRECT_AGENT.name(), intent.getBooleanExtra(Types.Extra.REDIRECT_AGENT.name(), false));

			Message msg = Message.obtain(null, 1000003, 0, 0, extra);

			// When this check fails, the message is dropped rather than queued.
			if (AgentInstallHelper.isAgentInstalled(context)) {
				try {
					if (serviceMessenger != null) {
						msg.replyTo = replyTo;
						serviceMessenger.send(msg);
					} else {
						synchronized (lock) {
							pendingMessages.add(msg);
						}
					}
				} catch (RemoteException e) {
					AgentLogger.logErrorStack(e);
				}
			}
			if (serviceMessenger != null)
				AgentLogger.logDebug("what = 1000003 timestamp = " + timestamp + " sendMessage serviceType = " + serviceType.name() + " mediaType = " + mediaType + " url = " + url);
		}
	}
}
