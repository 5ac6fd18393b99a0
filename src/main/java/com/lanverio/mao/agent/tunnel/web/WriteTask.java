package com.lanverio.mao.agent.tunnel.web;

import java.io.InputStream;

import com.lanverio.app.base.NamedRunnable;

/**
 * Runs readData on a separate named thread. It does not close the stream or any connection
 * itself.
 */
final class WriteTask extends NamedRunnable
{
	final XStreamManager manager;
	final ReqChunk chunk;
	final InputStream stream;

	WriteTask(XStreamManager manager, String threadName, ReqChunk chunk, InputStream stream)
	{
		super(threadName);
		this.manager = manager;
		this.chunk = chunk;
		this.stream = stream;
	}

	@Override
	protected final void execute()
	{
		manager.readData(chunk, stream);
	}
}
