package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentPrefs;

final class DestroyTask2 extends NamedRunnable
{
	final WifiProxyController owner;
    
    DestroyTask2(final WifiProxyController owner, final String name)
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
