/*
 * Writes a short result label into boost row column 9. updateTime fills that cell only while it is
 * empty, so this label stays.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.graphics.Color;

import com.lanverio.app.base.NamedRunnable;

final class UpdateResultTask extends NamedRunnable
{
    final LogView owner;
    final int code;
    final String result;
    
    UpdateResultTask(LogView owner, String name, int code, String result)
    {
        super(name);

        this.owner = owner;
        this.code = code;
        this.result = result;
    }
    
    @Override
    protected final void execute()
    {
        String prefix = "M";
        int color = Color.YELLOW;

        // Code 0 gives B in red and 2 gives G in green, while 1 and any other code keep M in
        // yellow.
        switch(code)
        {
        case 0:
            prefix = "B";
            color = Color.RED;
            break;
            
        case 1:
            break;
            
        case 2:
            prefix = "G";
            color = Color.GREEN;
            break;
            
        default:
            break;
        }

        String suffix = "X";
        // result must not be null. ANS maps to C, TIMEOUT to T and anything else to X, so code 2
        // with TIMEOUT shows G[T] in green.
        if (result.equals("ANS"))
        {
            suffix = "C";
        }
        else if (result.equals("TIMEOUT"))
        {
            suffix = "T";
        }
        
        String label = prefix + "[" + suffix + "]";
        owner.cells[2][9].setText(label);
        owner.cells[2][9].setTextColor(color);
    }
}
