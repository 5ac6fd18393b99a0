package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

/**
 * Only runs XStreamManager.runTimer on its own named thread.
 */
final class StreamTimerTask extends NamedRunnable
{
	final XStreamManager manager;

	StreamTimerTask(XStreamManager manager, String threadName)
	{
		super(threadName);
		this.manager = manager;
	}

	@Override
	protected final void execute()
	{
		manager.runTimer();
	}
}
