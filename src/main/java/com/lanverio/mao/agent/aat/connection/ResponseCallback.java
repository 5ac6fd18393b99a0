package com.lanverio.mao.agent.aat.connection;

import org.apache.http.HttpResponse;

/**
 * コールバック。
 */
public interface ResponseCallback {
	/**
	 * Receives the HttpResponse when a submitted request completes.
	 */
	public void onResponse(HttpResponse res);
}
