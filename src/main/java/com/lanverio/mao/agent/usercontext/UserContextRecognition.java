package com.lanverio.mao.agent.usercontext;

import android.content.Context;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the latest value of each user-context signal (power, earphone, Bluetooth, Wi-Fi, screen)
 * and a short history of the changes.
 */
public final class UserContextRecognition {
	private static final int MAX_EVENTS = 100;

	private final String logTag = "XUserContextRecognition@" + Integer.toHexString(hashCode());
	private final Context context;
	private final HashMap values = new HashMap();
	private final ArrayList events = new ArrayList();
	private boolean stopped = false;

	public UserContextRecognition(Context context) {
		this.context = context;
	}

	/**
	 * Records a change; an unchanged value is not logged again.
	 */
	final synchronized void update(String key, String value) {
		if (stopped) return;
		Object old = values.put(key, value);
		if (value == null ? old == null : value.equals(old)) return;
		events.add(System.currentTimeMillis() + " " + key + "=" + value);
		if (events.size() > MAX_EVENTS) events.remove(0);
		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag, "UCTXLog: " + key + "=" + value);
		}
	}

	final synchronized String get(String key) {
		return (String) values.get(key);
	}

	public final synchronized void stop() {
		stopped = true;
		values.clear();
		events.clear();
	}
}
