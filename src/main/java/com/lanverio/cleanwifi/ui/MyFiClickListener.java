/*
 * Starts MyFiActivity from the home fragment's stored activity on click; HomeFragment attaches
 * this listener to the myfi_bt button.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanverio.cleanwifi.MyFiActivity;

final class MyFiClickListener implements View.OnClickListener {
  final HomeFragment home;
  MyFiClickListener(HomeFragment home){
    this.home = home;
  }
  
  
	@Override
	public void onClick(View v) {	
		final Activity activity = home.activity;
		final Intent it = new Intent(activity, MyFiActivity.class);
		activity.startActivity(it);			
	}
}
