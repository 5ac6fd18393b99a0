/*
 * A named task that shows a quality level and a kind as a colored tag in cell [2][10] of a
 * LogView.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.graphics.Color;

import com.lanverio.app.base.NamedRunnable;

final class LabelUpdateTask extends NamedRunnable {
 
    final int level;
    final String kind;
    
    LabelUpdateTask(LogView outer, String name, int level, String kind) {
     
        super(name);
        this.owner = outer;
        this.level = level;
        this.kind = kind;
    }
    
    @Override
    protected final void execute() {
    
        int color;
        String text = "M";
        
        // Level 0 shows red B, 2 green G, anything else yellow M; kind ANS adds [C], LOCATION [L],
        // others [X], so level 2 with ANS shows green G[C].
        switch(level) {
        case 0:
            color = Color.RED;
            text = "B";
            break;
        case 1:
        default:
            color = Color.YELLOW;
            break;
        case 2:
            color = Color.GREEN;
            text = "G";
            break;
        }
        
        String sign = "X";
        
        // kind must be non-null, since equals is called on it.
        if(kind.equals("ANS")) {
        	sign = "C";
        } else if(kind.equals("LOCATION")) {
        	sign = "L";
        }
        
        text += "[" + sign + "]";
        
        owner.cells[2][10].setText(text);
        owner.cells[2][10].setTextColor(color);
    }
    
    final LogView owner;
}
