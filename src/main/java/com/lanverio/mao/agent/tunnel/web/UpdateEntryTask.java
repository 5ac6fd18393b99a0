/*
 * Repaints one entry on the main looper, drawing nothing when it has no row attached, then
 * refreshes both statistics rows from its stats.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class UpdateEntryTask extends NamedRunnable
{
    final LogView owner;
    final DownloadRequest entry;
    final ItemState detail;
    
    UpdateEntryTask(LogView owner, String name, DownloadRequest entry, ItemState detail)
    {
        super(name);
        this.owner = owner;
        this.entry = entry;
        this.detail = detail;
    }

    @Override
    protected final void execute()
    {
        // Unlike RefreshEntryTask, no rows are rebound, so only this entry's current row changes.
        LogView.paintEntry(entry);
        owner.updateStats(owner.cells[1], entry.getStats());
        owner.updateSessionStats(owner.cells[2], entry.getStats());
    }
}
