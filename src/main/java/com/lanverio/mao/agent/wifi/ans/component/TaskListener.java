/*
 * Callbacks that receive a StateSnapshot as a task updates, connects, disconnects, completes or
 * fails.
 */
package com.lanverio.mao.agent.wifi.ans.component;

public interface TaskListener {

	void onStateUpdated(StateSnapshot state, boolean doCheck);

	void onConnected(StateSnapshot state);

	void onDisconnected(StateSnapshot state);

	void onCompleted(StateSnapshot state);

	void onError(StateSnapshot state);

}
