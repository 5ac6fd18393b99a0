/*
 * Scheduled task that stops the proxy through stopProxy2, passing the label onStopService.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class StopServiceTask extends NamedRunnable
{
    final WifiProxyController owner;
    
    StopServiceTask(final WifiProxyController owner, final String name)
	{
    	super(name);
        this.owner = owner;
    }
    
    @Override
	protected final void execute()
	{
    	owner.stopProxy2("onStopService");
    }
}
