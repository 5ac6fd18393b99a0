package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

/**
 * Has the same body as CleanupTask2 and only calls runTimer.
 */
final class FinishTask extends NamedRunnable
{
	final XStreamManager manager;

	FinishTask(XStreamManager manager, String threadName)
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
