/*
 * Handles one scheduled retry of a chunk after a failed request. It clears the task's busy flag
 * for the network, then gives up if the chunk was stopped, left state 2, or already holds all its
 * bytes. Repeated fatal errors or too many attempts fail and release the whole task. Otherwise it
 * may start boost and resubmits the chunk on the network selectNetwork picks.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;

final class RetryTask extends NamedRunnable
{
	final XStreamManager manager;
	final ReqChunk chunk;
	final int netType;
	final String errorCode;

	RetryTask(XStreamManager manager, String threadName, ReqChunk chunk, int netType, String errorCode)
	{
		super(threadName);
		this.manager = manager;
		this.chunk = chunk;
		this.netType = netType;
		this.errorCode = errorCode;
	}

	@Override
	protected final void execute()
	{
		DownloadContent task = chunk.task;
		if (task == null) return;
		if (AgentConfig.isDebug())
		{
			AmsLog.logDebug("PROJX", manager.logTag,
				"retry(" + chunk + ", " + netType + ", " + errorCode + ")");
		}

		// The flag is cleared before every early return below.
		task.setBusy(netType, false);

		// 중지된 요청인 경우 !!!
		if (chunk.startTime < 0)
		{
			if (AgentConfig.isDebug())
			{
				AmsLog.logDebug("PROJX", manager.logTag,
					"retry cancel: " + chunk);
			}
			return;
		}

		// 상태가 일치하지 않는 경우 !!!
		if (chunk.state != 2)
		{
			if (AgentConfig.isDebug())
			{
				AmsLog.logDebug("PROJX", manager.logTag,
					"retry skip(changed state): " + chunk);
			}
			return;
		}

		// 요청이 이미 완료된 경우 !!!
		if (chunk.bytesDone >= chunk.size)
		{
			if (AgentConfig.isDebug())
			{
				AmsLog.logWarn("PROJX", manager.logTag,
					"retry skip(already complete) : " + chunk);
			}

			// A chunk that finished in the meantime is marked 1, and the task finishes exactly as
			// in CompleteTask.
			chunk.setState(1);

			if (task.isSizeReached())
			{
				if (AgentConfig.isDebug())
				{
					AmsLog.logDebug("PROJX", manager.logTag,
						"download complete !!! " + task);
				}

				manager.stopBoost(task);
				task.stopProfile(2);
			}
			return;
		}

		if (errorCode != null)
		{
			String error = new String(errorCode);
			// contains matches every ERROR_STATUS_CODE[nnn] reason from RequestTask. For example,
			// a chunk whose third attempt gets a 404 puts the whole task in ERROR.
			if ((error.contains("ERROR_STATUS_CODE") || error.equals("RANGE_REQUEST_FAIL"))
					&& chunk.tryCount >= 3)
			{
				WebManager.log("XStream chunk critical error(" + error + ") !!! : " + chunk + " " + task);
				task.setState(ContentState.ERROR);
				task.release();
				return;
			}
		}

		// After 60 attempts have started, the next failure ends the task.
		if (chunk.tryCount > 60)
		{
			WebManager.log("XStream chunk retry time out !!! : " + chunk + " " + task);
			task.setState(ContentState.ERROR);
			task.release();
			return;
		}

		// try boost
		if (chunk.netType == 1)
		{
			// This passes false, where CompleteTask passes true.
			if (manager.isNeedStartBoost(task, false))
			{
				manager.startBoost(task);
			}
		}

		int type = manager.selectNetwork(chunk);
		// 2 means boost, 0 or 1 means a plain retry on that network, and a negative value means no
		// network. In that last case nothing is scheduled here, and netType is only reset to -1.
		if (type >= 0)
		{
			if (type == 2)
			{
				manager.boostChunk(task, chunk);
			}
			else
			{
				manager.retryChunk(chunk, type);
			}
		}
		else
		{
			if (AgentConfig.isDebug())
			{
				AmsLog.logWarn("PROJX", manager.logTag,
					"retry wait(no network): " + chunk);
			}
			ReqChunk.resetNetType(chunk);
		}
	}
}
