package com.lanverio.mao.agent.usercontext;

import android.content.Context;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.autonetwork.PauseState;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;
import com.lanverio.mao.agent.wifi.ans.component.CarrotAgent;

/**
 * Feeds the system events the ANS handler sees into the user-context recognition, on the
 * handler's scheduler. Events before start() or after stop() are dropped.
 */
public final class UserContextManager {
	private final Context context;
	final TaskScheduler scheduler;
	final CarrotAgent agent;
	final UserContextRecognition recognition;
	volatile boolean started = false;

	public UserContextManager(Context context, TaskScheduler scheduler, CarrotAgent agent, UserContextRecognition recognition) {
		this.context = context;
		this.scheduler = scheduler;
		this.agent = agent;
		this.recognition = recognition;
	}

	public final void start() {
		started = true;
		post("wifi", agent.isConnected2() ? "connected" : "disconnected");
	}

	public final void stop() {
		started = false;
	}

	private void post(String key, String value) {
		if (started) {
			scheduler.post(new ContextUpdateTask(this, key, value));
		}
	}

	public final void setIntentHandler(PauseState state) {
		post("ans", state.name());
	}

	public final void onPowerConnected() {
		post("power", "connected");
	}

	public final void onPowerDisconnected() {
		post("power", "disconnected");
	}

	public final void onEarConnectionChanged(boolean connected) {
		post("ear", connected ? "connected" : "disconnected");
	}

	public final void onBluetoothChanged(int state) {
		post("bluetooth", String.valueOf(state));
	}

	public final void onWifiBssidChanged(ApCandidate previous) {
		ApCandidate now = agent.getConnectedNetwork();
		post("bssid", now == null ? null : now.bssid);
	}

	public final void onWifiConnected() {
		post("wifi", "connected");
		onWifiBssidChanged(null);
	}

	public final void onWifiDisconnected() {
		post("wifi", "disconnected");
		post("bssid", null);
	}

	public final void onScreenOn() {
		post("screen", "on");
	}

	public final void onScreenOff() {
		post("screen", "off");
	}
}
