/*
 * Scheduled task that clears the controller's boosted flag. When the controller is started and
 * ENABLED, it shows WIFI while in session and WORK otherwise.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class WifiTask extends NamedRunnable
{
    final WifiProxyController owner;
    
    WifiTask(final WifiProxyController owner, final String name)
	{
    	super(name);
        this.owner = owner;
    }
    
    @Override
	protected final void execute()
	{
    	owner.boosted = false;
    	if (owner.started && owner.state == ToggleState.ENABLED)
    		if (owner.inSession)
    			owner.setOverlayState(ActiveMode.WIFI);
    		else
    			owner.setOverlayState(ActiveMode.WORK);
	}
}
