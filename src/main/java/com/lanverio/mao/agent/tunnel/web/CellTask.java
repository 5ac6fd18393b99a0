/*
 * Sets the controller's boosted flag even when nothing else happens. Only when the controller is
 * started and ENABLED does it then pick an overlay: CELL if the callback reports the route ready,
 * otherwise WORK.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class CellTask extends NamedRunnable
{
	final WifiProxyController owner;
	
	CellTask(final WifiProxyController owner, final String name)
	{
		super(name);
		this.owner = owner;
	}
	
	@Override
	protected final void execute()
	{
		owner.boosted = true;
		if (owner.started)
			if (owner.state == ToggleState.ENABLED)
				if (owner.callback.isRouteReadyState())
					owner.setOverlayState(ActiveMode.CELL);
				else
					owner.setOverlayState(ActiveMode.WORK);
	}
}
