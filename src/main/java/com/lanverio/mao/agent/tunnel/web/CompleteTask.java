/*
 * Runs after one chunk's request ends on a network and decides what that network does next. It
 * clears the task's busy flag for the network. If the whole content size is reached, it stops
 * boosting and profiling. Otherwise it may start or stop boost, then asks for the next request on
 * the same network, or through boost when the manager's network type is 2.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;

final class CompleteTask extends NamedRunnable
{
	final XStreamManager manager;
	final ReqChunk chunk;
	final int netType;

	CompleteTask(XStreamManager manager, String threadName, ReqChunk chunk, int netType)
	{
		super(threadName);
		this.manager = manager;
		this.chunk = chunk;
		this.netType = netType;
	}

	@Override
	protected final void execute()
	{
		DownloadContent task = chunk.task;
		if (task == null) return;
		if (AgentConfig.isDebug())
		{
			AmsLog.logDebug("PROJX", manager.logTag,
				"complete(" + chunk + ", " + netType + ")");
		}

		// The flag is cleared before the completion check, so it is also cleared when the download
		// has just finished and the method returns early.
		task.setBusy(netType, false);

		if (task.isSizeReached())
		{
			if (AgentConfig.isDebug())
			{
				AmsLog.logDebug("PROJX", manager.logTag,
					"download complete !!! " + task);
			}

			manager.stopBoost(task);
			task.stopProfile(2);
			return;
		}

		// This passes true where RetryTask passes false. needsRetry is asked only when no boost is
		// needed, and it leads only to stopping boost.
		if (manager.isNeedStartBoost(task, true))
		{
			manager.startBoost(task);
		}
		else if (manager.needsRetry(task))
		{
			manager.stopBoost(task);
		}

		// If the manager's type is neither this netType nor 2, no further request is scheduled
		// from here.
		if (manager.getNetworkType() == netType)
		{
			manager.handleSingleRequest(task, netType);
		}
		else if (manager.getNetworkType() == 2)
		{
			manager.boostRequest(task);
		}
	}
}
