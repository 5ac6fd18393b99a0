/*
 * Adds a new entry on the main looper for LogView.postAdd: it numbers the entry with the next
 * sequence value, starts its five-second timeout chain, puts it first in the list and redraws the
 * visible rows and both statistics rows.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class AddEntryTask extends NamedRunnable
{
    final LogView owner;
    final DownloadRequest entry;
    
    AddEntryTask(LogView owner, String name, DownloadRequest entry)
    {
        super(name);
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    protected final void execute()
    {
        owner.count++;
        entry.setPriority(owner.count);
        // The what value is the sequence number that handleMessage compares with the priority, and
        // arg1 0 marks the first tick, delivered five seconds from now.
        owner.handler.sendMessageDelayed(owner.handler.obtainMessage(owner.count, 0, 0, entry), 5000);
        owner.entries.add(0, entry);
        owner.updateCount();
        owner.refreshRows();
        owner.updateStats(owner.cells[1], entry.getStats());
        owner.updateSessionStats(owner.cells[2], entry.getStats());
    }

}
