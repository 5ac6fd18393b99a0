/*
 * Reflects a boost state change on the main looper. It refreshes the time label, colours the boost
 * label, and starts or closes the boost timer that updateSessionStats displays.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.graphics.Color;

import com.lanverio.app.base.NamedRunnable;

final class UpdateConnStateTask extends NamedRunnable
{
    final LogView owner;
    final BoostState connState;
    
    UpdateConnStateTask(LogView owner, String name, BoostState connState)
    {
        super(name);
        this.owner = owner;
        this.connState = connState;
    }

    @Override
    protected final void execute()
    {
        // Light grey stays for any state not handled below.
        int color = Color.LTGRAY;
        owner.updateTime();
        switch(connState)
        {
        case ENABLED:
            color = Color.RED;
            owner.connStartMillis = System.currentTimeMillis();
            break;
            
        case ENABLING:
            color = Color.YELLOW;
            break;
            
        case DISABLED:
            color = Color.WHITE;
            // DISABLED folds the running period into connElapsedSeconds in whole seconds and
            // zeroes the start, so the displayed boost time stops until the next ENABLED.
            if (0 < owner.connStartMillis)
            {
                long now = System.currentTimeMillis();
                if (owner.connStartMillis < now)
                {
                    owner.connElapsedSeconds += (now - owner.connStartMillis) / 1000;
                }
            }
            owner.connStartMillis = 0;
            break;
            
        default:
            break;
        }
        owner.cells[2][0].setTextColor(color);
    }
}
