package com.lanverio.agent.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Waits, while an install or update dialog is shown, for the agent package to be added. Then it
 * stops listening and runs showAgentDialog again, which goes on to the consent check.
 */
final class AgentInstallReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		final Uri data = intent.getData();
		final String packageName = (data != null) ? data.getSchemeSpecificPart() : null;
		AgentLogger.logDebug("package added : " + packageName);

		if ("com.lanverio.cleanwifi".equals(packageName)) {
			try {
				context.unregisterReceiver(this);
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			}
			AgentInstallHelper.showAgentDialog(context);
		}
	}
}
