package com.lanverio.mao.network;

import android.content.Intent;

/**
 * Network event callback.
 */
public interface NetCallback {
	/**
	 * notify network event
	 * @param type network type
	 * @param available enabled or disabled
	 */
	void onNetworkEvent(int type, boolean available, Intent intent);
}
