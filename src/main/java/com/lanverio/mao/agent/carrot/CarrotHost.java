/*
 * Callbacks used by CarrotEngine: the network source is read once in its constructor,
 * onCarrotStart runs on a start request, and onCarrotCancel runs on a cancel.
 */
package com.lanverio.mao.agent.carrot;

public interface CarrotHost {
	
	public CarrotNetworkSource getNetworkSource();
	public void onCarrotStart();
	public void onCarrotCancel();

}
