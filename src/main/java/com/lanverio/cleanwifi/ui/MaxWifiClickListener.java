/*
 * Opens MaxWifiActivity from the fragment's stored activity on click; HomeFragment enables this
 * button only while ansCheckBox is checked.
 */
package com.lanverio.cleanwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanverio.cleanwifi.MaxWifiActivity;

final class MaxWifiClickListener implements View.OnClickListener {
  final HomeFragment home;
  MaxWifiClickListener(HomeFragment home){
    this.home = home;
  }
  
  
	@Override
	public void onClick(View v) {								
		final Activity activity = home.activity;
		
		final Intent it = new Intent(activity, MaxWifiActivity.class);
		activity.startActivity(it);					
	}
}
