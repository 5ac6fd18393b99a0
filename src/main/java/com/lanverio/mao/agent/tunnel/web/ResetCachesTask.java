/*
 * Empties the manager's stream, chunk and boost-host lists without releasing or stopping anything,
 * unlike ClearTask. It then reloads boostMode from BbPolicy and logs the value in debug builds.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.BbPolicy;

final class ResetCachesTask extends NamedRunnable
{
	final XStreamManager owner;

	ResetCachesTask(final XStreamManager owner, final String name)
	{
		super(name);
		this.owner = owner;
	}

	@Override
	protected final void execute()
	{
		if (this.owner.activeStreams != null)
			this.owner.activeStreams.clear();
		if (this.owner.chunkRequests != null)
			this.owner.chunkRequests.clear();
		if (this.owner.boostHosts != null)
			this.owner.boostHosts.clear();
		this.owner.boostMode = BbPolicy.getMode();
		if (AgentConfig.isDebug())
			AmsLog.logInfo("PROJX", this.owner.logTag, "device boost mode = " + String.valueOf(this.owner.boostMode));
	}
}
