/*
 * Handles the install prompt's confirm button: it marks the button orange, then either opens the
 * agent's market listing when no asset path is pending or installs from that asset, and finally
 * closes the dialog.
 */
package com.lanverio.agent.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import java.io.IOException;

final class InstallClickListener implements View.OnClickListener {
	final Context context;
	final Dialog dialog;
	
	InstallClickListener(final Context context, final Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		v.setBackgroundColor(Color.rgb(255, 165, 0));

		if (AgentInstallHelper.pendingApkPath == null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.lanverio.cleanwifi"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			try {
				// If copying the asset throws an IOException, nothing is opened and the dialog
				// still closes.
				AgentInstallHelper.installApkFromAssets(context, AgentInstallHelper.pendingApkPath);
			} catch (final IOException e) {

			}
		}
		dialog.dismiss();
	}
}
