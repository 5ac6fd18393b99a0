/*
 * Keeps the list of clients registered over an Android Messenger and sends payloads to them. The
 * Messenger wraps the given Handler, and getBinder hands its binder to clients that bind; each
 * registration Message becomes a ClientRegistration in clients. List changes and scans take lock.
 * Payloads go out as Messages with what code 2000001, and a client whose send fails is removed.
 */
package com.lanverio.mao.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Messenger of adapter
 */
public final class MessengerRegistry {
	private final String tag = "Messenger@"+Integer.toHexString(this.hashCode());
	final Object lock = new Object();
	
	private final Messenger messenger;
	final ArrayList clients;
	
	public MessengerRegistry(Handler handler) {
		this.messenger = new Messenger(handler);
		this.clients = new ArrayList();
	}
	
	public final IBinder getBinder() {
		return this.messenger.getBinder();
	}
	
	/**
	 * Duplicates are not checked, so registering the same replyTo twice adds two entries.
	 */
	public final ClientRegistration register(Message msg) {
		synchronized (lock) {
			ClientRegistration adapter = new ClientRegistration(this, msg);
			clients.add(adapter);
			Logger.logDebug("PROJX", tag, "REGISTER[" + clients.size() + "] " + adapter);
			return adapter;
		}
	}
	
	/**
	 * Removes only the first entry whose replyTo matches. The break is needed because removing
	 * from the list while its iterator keeps going would throw ConcurrentModificationException.
	 */
	public final void unregister(Messenger replyTo) {
		synchronized (lock) {
			for (Iterator it = clients.iterator(); it.hasNext();) {
				ClientRegistration adapter = (ClientRegistration) it.next();
				if (adapter.replyTo.equals(replyTo)) {
					clients.remove(adapter);
					Logger.logDebug("PROJX", tag, "UNREGISTER[" + clients.size() + "] " + adapter);
					break;
				}
			}
		}
	}
	
	/**
	 * Package names match ignoring case, and entries without package info or a package name are
	 * skipped. The result is a new list, so callers can walk it without holding the lock.
	 */
	public final ArrayList findByPackage(String packageName) {
		ArrayList list = new ArrayList();
		synchronized (lock) {
			for (Iterator it = clients.iterator(); it.hasNext();) {
				ClientRegistration adapter = (ClientRegistration) it.next();
				if (adapter.packageInfo != null && adapter.packageInfo.packageName != null && adapter.packageInfo.packageName.compareToIgnoreCase(packageName) == 0) {
					list.add(adapter);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns the first client with that registration timestamp, or null if none matches; clients
	 * registered without the timestamp extra all carry 0.
	 */
	public final ClientRegistration findByTimestamp(long timestamp) {
		synchronized (lock) {
			for (Iterator it = clients.iterator(); it.hasNext();) {
				ClientRegistration adapter = (ClientRegistration) it.next();
				if (adapter.timestamp == timestamp) return adapter;
			}
		}
		return null;
	}
	
	public final void clear() {
		synchronized (lock) {
			clients.clear();
		}
	}
	
	public final int getCount() {
		return clients.size();
	}
	
	public final int countByType(Types.ServiceType type) {
		int count = 0;
		synchronized (lock) {
			for (Iterator it = clients.iterator(); it.hasNext();) {
				ClientRegistration adapter = (ClientRegistration) it.next();
				if (type == adapter.serviceType) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * A null serviceType sends to every client; otherwise only clients registered with that type
	 * receive the payload.
	 */
	public final void broadcast(Types.ServiceType serviceType, Object payload) {
		synchronized (lock) {
			String extra = null;
			if (payload != null) {
				if (payload instanceof Intent) {
					Intent intent = (Intent) payload;
					if (intent.hasExtra(DataKey.SESSION_ID_STRING.name())) {
						extra = intent.getStringExtra(DataKey.SESSION_ID_STRING.name());
					}
				}
			}
			// Walking from the end keeps the indices valid when send unregisters the current
			// client, because removing index i shifts only entries that were already visited.
			for (int i=clients.size()-1; i >= 0; i--) {
				ClientRegistration adapter = (ClientRegistration) clients.get(i);
				String clientId = adapter.mediaType.name() + "_" + adapter.timestamp;
				if (serviceType == null || adapter.serviceType == serviceType) {
					if (extra == null || extra.equalsIgnoreCase(clientId) != false || true) {
						send(adapter.replyTo, payload);
					}
				}
			}
		}
	}
	
	private void send(Messenger replyTo, Object payload) {
		if (replyTo != null) {
			try {
				replyTo.send(Message.obtain(null, 2000001, 0, 0, payload));
			} catch (RemoteException e) {
				unregister(replyTo);
			}
		}
		
	}

	public final void sendTo(Messenger replyTo, Object payload) {
		send(replyTo, payload);
	}
}
