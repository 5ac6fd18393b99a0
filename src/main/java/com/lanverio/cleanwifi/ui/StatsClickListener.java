package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanverio.cleanwifi.StatsActivity;

/**
 * Opens StatsActivity, using the activity stored by onAttach.
 */
final class StatsClickListener implements View.OnClickListener {
  final HomeFragment home;
  StatsClickListener(HomeFragment home){
    this.home = home;
  }
  
	@Override
	public void onClick(View v) {
		final Activity activity = home.activity;
		final Intent it = new Intent(activity, StatsActivity.class);
		activity.startActivity(it);
	}
}
