/*
 * Creates the background picker popup on first click, gives it the fragment's popupListener, and
 * shows it with the root view unless already showing.
 */
package com.lanverio.cleanwifi.ui;

import android.view.View;

final class PopupClickListener implements View.OnClickListener {
  final HomeFragment home;
  PopupClickListener(HomeFragment home){
    this.home = home;
  }
  
  
	@Override
	public void onClick(View v) {
		if (home.popup == null) {
			home.popup = new HomeBgPickerPopup(home.activity);
			home.popup.setCallback(home.popupListener);
		}
		if (!home.popup.isShowing()) {
			home.popup.show(home.rootView);
		}
	}
}
