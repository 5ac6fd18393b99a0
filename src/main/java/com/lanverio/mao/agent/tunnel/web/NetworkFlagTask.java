/*
 * Scheduled task that marks the controller as in session and then calls updateProxyState(0,
 * false). The flag is set before the update runs.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class NetworkFlagTask extends NamedRunnable
{
    final WifiProxyController owner;
    
    NetworkFlagTask(final WifiProxyController owner, final String name)
	{
    	super(name);
        this.owner = owner;
    }
    
    @Override
	protected final void execute()
	{
    	owner.inSession = true;
    	owner.updateProxyState(0, false);
    }
}
