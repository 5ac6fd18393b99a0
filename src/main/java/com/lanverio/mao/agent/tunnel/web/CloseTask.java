/*
 * Closes one download request. It finds the request's stream, stops its boost, cancels the
 * requests keyed by the stream's key, releases the stream and stops its profile, then drops it
 * from the manager's active list.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;

final class CloseTask extends NamedRunnable
{
    final XStreamManager owner;
    final DownloadRequest item;
    
    CloseTask(final XStreamManager owner, final String name, final DownloadRequest item)
	{
    	super(name);
        this.owner = owner;
        this.item = item;
    }
    
    @Override
	protected final void execute()
	{
        if (AgentConfig.isDebug())
            AmsLog.logDebug("PROJX", this.owner.logTag, "close(" + this.item + ")");
        DownloadContent stream = this.owner.findExistingStream(this.item);
        if (stream != null)
		{
            this.owner.stopBoost(stream);
            this.owner.cancelRequests(stream.getKey());
            stream.release();
            stream.stopProfile(2);
        }
        // Runs even when no stream was found, so remove(null) is attempted on the list in that
        // case.
        if (this.owner.activeStreams != null)
			this.owner.activeStreams.remove(stream);
    }
}
