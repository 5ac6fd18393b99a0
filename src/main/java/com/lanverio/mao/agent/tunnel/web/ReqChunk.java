/*
 * Holds the mutable state of one byte range of a DownloadContent: its offset and size, bytes done,
 * state code, network type with its local address, attempt count and start time. Fields are
 * volatile so tasks on other threads see current values. beginAttempt, stopBusy and setState also
 * synchronize on the chunk. beginAttempt sets state 0, RetryTask proceeds only in state 2 and sets
 * 1 on completion, and stopBusy sets 3.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.mao.agent.AgentConfig;

import java.net.InetAddress;

final class ReqChunk
{
	final XStreamManager manager;
	final DownloadContent task;

	private final int index;
	volatile long offset;
	volatile long size;
	volatile long bytesDone;
	volatile int state;
	volatile int netType;
	volatile InetAddress address;
	volatile int tryCount;
	volatile long startTime;

	/**
	 * Delegates to the six-argument constructor.
	 */
	ReqChunk(XStreamManager manager, DownloadContent task, int index, long offset, long size, int netType, byte marker)
	{
		this(manager, task, index, offset, size, netType);
	}

	static void setSize(ReqChunk chunk, long size)
	{
		if (AgentConfig.isDebug())
		{
			AmsLog.logWarn("PROJX", chunk.manager.logTag,
				"change chunk size: " + chunk.size + "->" + size + " " + chunk);
		}
		chunk.size = size;
	}

	static boolean isBusy(ReqChunk chunk)
	{
		// Busy covers the same states, 0 and 2, that stopBusy acts on.
		return chunk.state == 0 || chunk.state == 2;
	}

	static void resetNetType(ReqChunk chunk)
	{
		// -1 marks a chunk with no network chosen; RetryTask sets it when no network is available.
		if (chunk.netType != -1)
		{
			if (AgentConfig.isDebug())
			{
				AmsLog.logDebug("PROJX", chunk.manager.logTag,
					"change chunk net type: " + chunk.netType + "->-1 " + chunk);
			}
			chunk.netType = -1;
		}
	}

	ReqChunk(XStreamManager manager, DownloadContent task, int index, long offset, long size, int netType)
	{
		this.manager = manager;
		this.netType = -1;
		this.startTime = -1;

		this.task = task;
		this.index = index;
		this.offset = offset;
		this.size = size;

		// Every new chunk therefore starts its first attempt at once: state 0, tryCount 1,
		// startTime set.
		this.beginAttempt(netType);
	}

	final synchronized void beginAttempt(int netType)
	{
		this.netType = netType;
		// Without a network monitor, the address is null.
		if (this.manager.networkMonitor != null)
		{
			this.address = this.manager.networkMonitor.getLocalAddress(netType);
		}
		else
		{
			this.address = null;
		}
		this.state = 0;
		this.startTime = System.currentTimeMillis();
		// tryCount counts attempts started, and RetryTask compares it against 3 and 60.
		this.tryCount++;

		if (AgentConfig.isDebug())
		{
			AmsLog.logDebug("PROJX", this.manager.logTag,
				"set chunk info(" + netType + ") -> " + this);
		}
	}

	final synchronized void stopBusy()
	{
		if (this.state != 0 && this.state != 2) return;
		if (AgentConfig.isDebug())
		{
			AmsLog.logWarn("PROJX", this.manager.logTag,
				"stop busy chunk(" + this + ") !!!");
		}

		// A startTime of -1 makes the startTime < 0 checks in RequestTask and RetryTask abandon
		// the chunk.
		this.state = 3;
		this.startTime = -1;
	}

	final synchronized void setState(int state)
	{
		// State 3 is final: setState ignores every later change.
		if (this.state == 3) return;
		if (AgentConfig.isDebug())
		{
			AmsLog.logDebug("PROJX", this.manager.logTag,
				"change chunk state: " + this.state + "->" + state + " " + this);
		}
		this.state = state;
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ReqChunk");
		sb.append("[");
		sb.append(this.task.getId());
		sb.append(" num=");
		sb.append(this.index);
		sb.append(" offset=");
		sb.append(this.offset);
		sb.append(" size=");
		sb.append(this.size);
		sb.append(" state=");
		sb.append(this.state);
		sb.append(" bytes=");
		sb.append(this.bytesDone);
		sb.append(" net=");
		sb.append(this.netType);
		sb.append(" ip = ");
		sb.append(this.address);
		sb.append(" try=");
		sb.append(this.tryCount);
		sb.append(" stamp=");
		sb.append(this.startTime);
		sb.append("]");
		return sb.toString();
	}
}
