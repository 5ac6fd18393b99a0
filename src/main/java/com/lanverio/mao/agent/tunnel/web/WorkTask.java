/*
 * Scheduled task that ends the controller's session flag. When the controller is started and
 * ENABLED, it shows WORK only if the route is not ready; a ready route leaves the overlay as it
 * is.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class WorkTask extends NamedRunnable
{
    final WifiProxyController owner;
    
    WorkTask(final WifiProxyController owner, final String name)
	{
    	super(name);
        this.owner = owner;
    }
    
    @Override
	protected final void execute()
	{
    	owner.inSession = false;
    	if (owner.started && owner.state == ToggleState.ENABLED)
    		if (!owner.callback.isRouteReadyState())
    			owner.setOverlayState(ActiveMode.WORK);
    }
}
