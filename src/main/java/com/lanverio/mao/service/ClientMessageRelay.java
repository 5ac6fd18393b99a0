package com.lanverio.mao.service;

import android.os.Handler;
import android.os.Message;

import com.lanverio.app.base.TaskScheduler;

/**
 * Callback of the client Messenger's handler. Client messages arrive on the main looper and are
 * handed on, as copies, to the work scheduler, whose callback passes them to the engine.
 */
final class ClientMessageRelay implements Handler.Callback {

	final TaskScheduler workDispatcher;

	ClientMessageRelay(TaskScheduler workDispatcher) {
		this.workDispatcher = workDispatcher;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// The Looper recycles msg after this returns, so a copy is queued.
		workDispatcher.sendMessage(Message.obtain(msg));
		return true;
	}
}
