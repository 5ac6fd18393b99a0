package com.lanverio.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * BroadcastReceiver that hands every intent to its IntentReceiver. Each registerFilter adds one
 * action; unregister removes them all.
 */
public class APReceiver extends BroadcastReceiver
{
	private volatile IntentReceiver listener;
	private boolean registered;

	public final void setListener(IntentReceiver listener)
	{
		this.listener = listener;
	}

	public final synchronized void registerFilter(Context context, String action)
	{
		context.registerReceiver(this, new IntentFilter(action));
		registered = true;
	}

	public final synchronized void unregister(Context context)
	{
		if (registered) {
			registered = false;
			context.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final IntentReceiver receiver = listener;
		if (receiver != null) {
			receiver.onReceive2(context, intent);
		}
	}
}
