/*
 * Scheduled task that only calls updateProxyState(0, true); unlike NetworkFlagTask it leaves
 * inSession untouched.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class NetworkTask extends NamedRunnable
{
    final WifiProxyController owner;
    
    NetworkTask(final WifiProxyController owner, final String name)
	{
    	super(name);
        this.owner = owner;
    }
    
    @Override
	protected final void execute()
	{
    	owner.updateProxyState(0, true);
    }
}
