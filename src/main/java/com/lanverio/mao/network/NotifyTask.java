/*
 * Deferred notification to one callback, posted by NetMonitor.notifyAsync: execute passes the
 * stored type and flag along with a fresh intent of action com.lanverio.intent.BOOST instead of a
 * real broadcast.
 */
package com.lanverio.mao.network;

import android.content.Intent;

import com.lanverio.app.base.NamedRunnable;

final class NotifyTask extends NamedRunnable
{
    final NetMonitor outer;
    final NetCallback callback;
    final int type;
    final boolean on;

    NotifyTask(NetMonitor outer, NetCallback callback, int type, boolean on)
    {
        this.outer    = outer;
        this.callback = callback;
        this.type = type;
        this.on   = on;
    }

    @Override
    protected final void execute()
    {
        callback.onNetworkEvent(type, on, new Intent("com.lanverio.intent.BOOST"));
    }
}
