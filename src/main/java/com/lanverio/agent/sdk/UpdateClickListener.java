package com.lanverio.agent.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * OK button of the update dialog. Opens the store page for the agent, or installs the bundled APK
 * when pendingApkPath is set, as InstallClickListener does.
 */
final class UpdateClickListener implements DialogInterface.OnClickListener {
	final Context context;

	UpdateClickListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (AgentInstallHelper.pendingApkPath == null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.lanverio.cleanwifi"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			try {
				AgentInstallHelper.installApkFromAssets(context, AgentInstallHelper.pendingApkPath);
			} catch (final IOException e) {
				AgentLogger.logErrorStack(e);
			}
		}
	}
}
