package com.lanverio.cleanwifi.ui;

import com.lanverio.mao.debug.DebugLog;

/**
 * Only logs the CarrotUI result.
 */
final class CarrotResultListener implements StatusListener {
  final HomeFragment home;
  CarrotResultListener(HomeFragment home){
    this.home = home;
  }
  
	@Override
	public void onStateChanged(boolean success) {
	  DebugLog.debug("PROJX", home.TAG, "Carrot onSearchResult = " + success);
	}
	
}
