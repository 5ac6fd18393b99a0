/*
 * Posted by LogView.postRefresh, it rebinds the visible rows on the main looper and then refreshes
 * both statistics rows from the entry's stats.
 */
package com.lanverio.mao.agent.tunnel.web;

import com.lanverio.app.base.NamedRunnable;

final class RefreshEntryTask extends NamedRunnable
{
    final LogView owner;
    final DownloadRequest entry;

    RefreshEntryTask(LogView owner, String name, DownloadRequest entry)
    {
        super(name);
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    protected final void execute()
    {
        owner.refreshRows();
        owner.updateStats(owner.cells[1], entry.getStats());
        owner.updateSessionStats(owner.cells[2], entry.getStats());
    }

}
