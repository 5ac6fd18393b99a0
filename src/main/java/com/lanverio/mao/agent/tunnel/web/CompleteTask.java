package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;

/**
 * Runs after a chunk is written: frees its network, then finishes the download or schedules more
 * work.
 */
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

		// Released first so the network is free on every path below.
		task.setBusy(netType, false);

		if (task.isSizeReached())
		{
			if (AgentConfig.isDebug())
			{
				AmsLog.logDebug("PROJX", manager.logTag,
					"download complete !!! " + task);
			}

			XStreamManager.finishDownload(manager, task);
			task.stopProfile(2);
			return;
		}

		if (XStreamManager.isNeedStartBoost(manager, task, true))
		{
			XStreamManager.startBoost(manager, task);
		}
		else if (manager.needsRetry(task))
		{
			XStreamManager.finishDownload(manager, task);
		}

		// The follow-up goes to the network this chunk used only if it is still current; otherwise
		// a boost request is issued when the current type is 2.
		if (manager.getNetworkType() == netType)
		{
			XStreamManager.finishOnNetwork(manager, task, netType);
		}
		else if (manager.getNetworkType() == 2)
		{
			manager.boostRequest2(task);
		}
	}
}
