/*
 * Callback contract for code that receives and processes an Android Intent.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.content.Intent;

public interface IntentHandler {
	public void handleIntent(Intent intent);
}
