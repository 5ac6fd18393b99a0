/*
 * Per-callback record that RouteManager keys by callback; its flags mark simulated starts and
 * releases.
 */
package com.lanverio.mao.network;

public final class FeatureRequest {
	public NetCallback callback;
	public boolean released;
	public boolean fakeStarted;
	
	public FeatureRequest(NetCallback callback) {
		this.callback = callback;
	}
}
