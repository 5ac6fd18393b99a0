/*
 * Marks every message handled, so plain messages sent to the logger queue are discarded.
 */
package com.lanverio.mao.log;

import android.os.Handler;
import android.os.Message;

final class ConsumeAllCallback implements Handler.Callback {
	
	@Override
	public final boolean handleMessage(Message message) {
		return true;
	}
}
