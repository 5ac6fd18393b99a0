/*
 * Shows the enable state on the main looper. It colours the last cell of the header row and, when
 * the texts are non-null, writes the query and HTTP texts into the last cells of the header and
 * totals rows.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.graphics.Color;

import com.lanverio.app.base.NamedRunnable;

final class UpdateStateTask extends NamedRunnable
{
    final LogView owner;
    final ToggleState state;
    final String query;
    final String http;
    
    UpdateStateTask(LogView owner, String name, ToggleState state, String query, String http)
    {
        super(name);
        this.owner = owner;
        this.state = state;
        this.query = query;
        this.http = http;
    }

    @Override
    protected final void execute()
    {
        // Any state other than the three cases below stays white.
        int color = Color.WHITE;
        switch(state)
        {
        case ENABLED:
            color = Color.GREEN;
            break;
        case ENABLING:
            color = Color.YELLOW;
            break;
        case DISABLING:
            color = Color.LTGRAY;
            break;
        default:
            break;
        }
        if (null != query)
        {
            owner.cells[0][10].setText(query);
        }
        if (null != http)
        {
            // Drops the first nine characters, so http needs at least nine or substring throws.
            owner.cells[1][10].setText(http.substring(9));
        }
        owner.cells[0][10].setTextColor(color);
    }
}
