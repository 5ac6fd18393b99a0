package com.lanverio.mao.agent.aat.connection;

import com.lanverio.http.ResponseMessage;

/**
 * コールバック。
 */
public interface ResponseCallback {
	/**
	 * Receives the ResponseMessage when a submitted request completes.
	 */
	public void onResponse(ResponseMessage res);
}
