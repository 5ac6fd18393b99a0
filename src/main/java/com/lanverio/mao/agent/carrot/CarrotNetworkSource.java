/*
 * Source of CarrotEngine's network snapshot. getConnectedNetwork is called only after isConnected2
 * returns true.
 */
package com.lanverio.mao.agent.carrot;

import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;

public interface CarrotNetworkSource {

	public ApCandidate getConnectedNetwork();
	public boolean isConnected2();
}
