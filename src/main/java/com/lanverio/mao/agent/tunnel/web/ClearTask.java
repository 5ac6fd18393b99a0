/*
 * Tears down all of an XStreamManager's boost and download state. It stops boosting if any boost
 * host remains, stops busy chunk requests, and releases and stops every active stream. Each list
 * is then emptied, and a null list is skipped.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

import java.util.List;

final class ClearTask extends NamedRunnable
{
    final XStreamManager owner;
    
    ClearTask(final XStreamManager owner, final String name)
	{
    	super(name);
        this.owner = owner;
    }
    
    @Override
	protected final void execute()
	{
        if (this.owner.boostHosts != null)
		{
            if (!this.owner.boostHosts.isEmpty())
				this.owner.routeManager.stopBoost(null);
            this.owner.boostHosts.clear();
        }
        if (this.owner.chunkRequests != null)
		{
            try
			{
                // An IndexOutOfBoundsException during this walk ends it early, but the list is
                // still cleared below, so remaining chunks are dropped without stopBusy.
                for (ReqChunk chunk : (List<ReqChunk>) this.owner.chunkRequests)
                    if (ReqChunk.isBusy(chunk))
                        chunk.stopBusy();
            }
			catch (IndexOutOfBoundsException ex)
			{
			}
            this.owner.chunkRequests.clear();
        }
        if (this.owner.activeStreams != null)
		{
            try
			{
                // Same pattern as the chunk loop: each stream is released before stopProfile(2),
                // and an early IndexOutOfBoundsException still leads to clear().
                for (DownloadContent stream : (List<DownloadContent>) this.owner.activeStreams)
				{
                    stream.release();
                    stream.stopProfile(2);
                }
            }
			catch (IndexOutOfBoundsException ex)
			{
			}
            this.owner.activeStreams.clear();
        }
    }
}
