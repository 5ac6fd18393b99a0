package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.Logger;

/**
 * Shares a short text with the app's store page through the system chooser.
 */
final class ShareClickListener implements View.OnClickListener {
  final HomeFragment home;
  ShareClickListener(HomeFragment home){
    this.home = home;
  }
  
	@Override
	public void onClick(View v) {
		final Activity activity = home.activity;
		try {
			final Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("text/plain");
			it.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
			it.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_message)
					+ "\nhttps://play.google.com/store/apps/details?id=" + AgentConfig.getPackageName());
			activity.startActivity(Intent.createChooser(it, activity.getString(R.string.share_title)));
		} catch (Throwable t) {
			Logger.logErrorTrace("PROJX", home.TAG, t);
		}
	}
}
