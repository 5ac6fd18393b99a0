/*
 * Links the broadcast receiver to NetMonitor: each intent is logged and queued as MSG_RECEIVE with
 * no delay, so every state change happens later in NetMonitor.onMessage.
 */
package com.lanverio.mao.network;

import android.content.Context;
import android.content.Intent;

import com.lanverio.app.base.IntentReceiver;
import com.lanverio.mao.log.Logger;

final class ReceiverListener implements IntentReceiver
{
    final NetMonitor owner;

    ReceiverListener(NetMonitor owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onReceive2(Context context, Intent intent)
    {
        Logger.logDebug("PROJX", owner.tag, ".onReceive("+context+","+intent+")");
        owner.messageQueue.schedule(NetMonitor.MSG_RECEIVE, intent, 0L);
    }
}
