/*
 * Validates a DownloadRequest and turns it into a running download. If every argument is usable,
 * it wraps the request in a DownloadContent, adds it to the manager's active list when that list
 * exists, and hands it to startRequest with the request's input stream and network type.
 */
package com.lanverio.mao.agent.tunnel.web;

import java.io.InputStream;

import org.apache.http.HttpHost;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;

final class OpenTask extends NamedRunnable
{
	final XStreamManager manager;
	final DownloadRequest request;

	OpenTask(XStreamManager manager, String threadName, DownloadRequest request)
	{
		super(threadName);
		this.manager = manager;
		this.request = request;
	}

	@Override
	protected final void execute()
	{
		HttpHost host = request.getHost();
		String url = request.getUrl();
		InputStream input = request.getInputStream();
		long size = request.getTotalBytes();
		int networkType = request.getNetworkType();
		ChunkBuffer buffer = request.getListener();

		// Only network types 0 and 1 are accepted, and the total size must be positive. Any failed
		// check drops the request with only a debug log, so no error reaches the caller.
		if (host == null || url == null ||
			input == null || size <= 0 ||
			networkType < 0 || networkType > 1 ||
			buffer == null)
		{
			if (AgentConfig.isDebug())
			{
				AmsLog.logError("PROJX", manager.logTag,
					"open(" + request + ") error !!! : illegal arguments");
			}
			return;
		}

		if (AgentConfig.isDebug())
		{
			AmsLog.logDebug("PROJX", manager.logTag,
				"open(" + request + ")");
		}
		DownloadContent task = new DownloadContent(request);
		// When activeStreams is null, the task still starts but is not tracked.
		if (manager.activeStreams != null)
		{
			manager.activeStreams.add(task);
		}
		manager.startRequest(task, input, networkType);
	}
}
