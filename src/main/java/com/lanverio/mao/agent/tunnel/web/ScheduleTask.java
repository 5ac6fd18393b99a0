/*
 * Scheduled task that acts only when option XC2 is on: it starts the proxy with the enabled flag
 * given at construction, then arranges task 1008 on the controller's queue.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentPrefs;

final class ScheduleTask extends NamedRunnable
{
	final WifiProxyController owner;
	final boolean enabled;

	ScheduleTask(final WifiProxyController owner, final String name, final boolean enabled)
	{
    	super(name);
        this.owner = owner;
        this.enabled = enabled;
    }
    
    @Override
	protected final void execute()
	{
        if (AgentPrefs.isOptionXC2())
		{
        	owner.startProxy(this.enabled);
            if (this.enabled)
			{
                // Enabling restarts the 1008 timer: any pending one is cancelled so it fires 2000
                // ms from now.
                if (owner.taskQueue.isScheduled(1008))
				{
                    owner.taskQueue.cancel(1008);
                }
                owner.taskQueue.schedule(1008, 2000L);
            }
			else if (!owner.taskQueue.isScheduled(1008))
			{
                // Disabling schedules 1008 at 10000 ms only when none is pending, so a pending
                // 2000 ms run is kept.
                owner.taskQueue.schedule(1008, 10000L);
            }
        }
    }
}
