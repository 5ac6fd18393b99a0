/*
 * Handler callback that routes each message through its TaskScheduler owner. While the owner is
 * enabled, it times the dispatch with the owner's profiler and offers the message to the owner's
 * callback, falling back to the owner's handleMessage when that returns false.
 */
package com.lanverio.app.base;

import android.os.Handler;
import android.os.Message;

import com.lanverio.mao.log.DebugReporter;

final class MessageHandlerCallback implements Handler.Callback
{
	final TaskScheduler owner;
	
	MessageHandlerCallback(TaskScheduler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final boolean handleMessage(Message message)
	{
		// Messages that arrive while the owner is disabled are dropped.
		if (owner.enabled)
		{
			try
			{
				owner.profiler.onDispatchStart(message, null, 0);
				
				boolean handled = false;
				if (owner.callback != null) {
					handled = owner.callback.handleMessage(message);
				}
				
				if (! handled) {
					owner.handleMessage(message);
				}
				owner.profiler.onDispatchEnd();
			}
			catch (Throwable error) {
				// A throw skips onDispatchEnd and is reported with the scheduler's name.
				DebugReporter.reportErrorWithTag(owner.tag, error, owner.getName(), 1020000000L);
			}
		}
		// Always true, so the Handler's own handleMessage is never reached.
		return true;
	}
}
