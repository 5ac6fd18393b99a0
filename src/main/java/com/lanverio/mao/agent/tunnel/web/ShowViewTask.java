/*
 * Builds the overlay on the main looper for LogView.show(). It creates a synchronized entry list
 * and a vertical list of twelve rows, built by buildRow and labelled by initLabels. The list is
 * wrapped in a bottom-aligned window view and added to the window manager.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import com.lanverio.app.base.NamedRunnable;

final class ShowViewTask extends NamedRunnable
{
    final LogView owner;
    
    ShowViewTask(LogView owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    protected final void execute()
    {
        AmsLog.logDebug("PROJX", owner.tag, "show");
        // A new list is made on every show, so the list used before a hide is never reused.
        owner.entries = Collections.synchronizedList(new ArrayList());
        // create list view
        owner.listView = new LinearLayout(owner.context);
        owner.listView.setOrientation(LinearLayout.VERTICAL);
        owner.listView.setBackgroundColor(Color.parseColor("#800f0f0f"));
        // Twelve rows: four header and statistics rows plus eight entry rows, matching the 8 and
        // the +4 offset used in LogView.
        owner.rows = new LinearLayout[12];
        owner.cells = new TextView[owner.rows.length][];
        for (int xa = 0; xa < owner.rows.length; xa++)
        {
            owner.rows[xa] = new LinearLayout(owner.context);
            owner.buildRow(xa, owner.rows[xa]);
            owner.listView.addView(owner.rows[xa]);
        }
        // Needs every cell built first, since it writes rows 0 to 3.
        owner.initLabels();
        // create window view containing the list view
        owner.windowView = new LinearLayout(owner.context);
        owner.windowView.setGravity(Gravity.BOTTOM);
        owner.windowView.addView(owner.listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        WindowManager wm = (WindowManager)owner.context.getSystemService(Context.WINDOW_SERVICE);
        // The window fills the screen but is neither focusable nor touchable, so input reaches the
        // windows beneath it, and the translucent format lets the semi-transparent background
        // show.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        wm.addView(owner.windowView, wmlp);
    }
}
