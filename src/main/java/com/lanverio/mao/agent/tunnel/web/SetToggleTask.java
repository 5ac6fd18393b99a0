/*
 * Applies a global toggle change on the main looper. ON starts a new ON period, and OFF folds the
 * running period into the accumulated seconds. The value then appears in the first cell of the
 * totals row, in the state's colour.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.graphics.Color;

import com.lanverio.app.base.NamedRunnable;

final class SetToggleTask extends NamedRunnable
{
    final LogView owner;
    final QueueSwitch toggle;
    final int value;
    
    SetToggleTask(LogView owner, String name, QueueSwitch toggle, int value)
    {
        super(name);
        this.owner = owner;
        this.toggle = toggle;
        this.value = value;
    }
    
    @Override
    protected final void execute()
    {
        int color = Color.WHITE;
        switch(toggle)
        {
        case ON:
            color = Color.GREEN;
            owner.startTimers();
            break;
        case OFF:
            // For example, a period started 90.7 seconds ago adds 90 whole seconds, and resetStart
            // then stops the displayed time from advancing.
            if (0 < owner.onStartMillis)
            {
                long now = System.currentTimeMillis();
                if (owner.onStartMillis < now)
                {
                    owner.onElapsedSeconds += (now - owner.onStartMillis) / 1000;
                }
            }
            owner.resetStart();
            break;
        default:
            break;
        }
        owner.cells[1][0].setText("" + value);
        owner.cells[1][0].setTextColor(color);
    }

}
