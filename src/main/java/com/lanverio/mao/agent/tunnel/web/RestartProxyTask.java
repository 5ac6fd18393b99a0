/*
 * Scheduled task that acts only when option XC2 is on. It marks the controller started and
 * restarts the proxy with the controller's current connected flag.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentPrefs;

final class RestartProxyTask extends NamedRunnable
{
	final WifiProxyController owner;
    
    RestartProxyTask(final WifiProxyController owner, final String name)
	{
    	super(name);
        this.owner = owner;
    }
    
    @Override
	protected final void execute()
	{
        if (AgentPrefs.isOptionXC2())
		{
            owner.started = true;
            owner.startProxy(owner.connected);
        }
    }
}
