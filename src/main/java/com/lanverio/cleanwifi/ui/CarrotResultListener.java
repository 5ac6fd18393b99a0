/*
 * Logs, under the home fragment's tag, each success flag the Carrot view passes to onStateChanged.
 */
package com.lanverio.cleanwifi.ui;

import com.lanverio.mao.log.Logger;

final class CarrotResultListener implements StatusListener {
  final HomeFragment home;
  CarrotResultListener(HomeFragment home){
    this.home = home;
  }
  
	@Override
	public void onStateChanged(boolean success) {
	  Logger.logDebug("PROJX", home.TAG, "Carrot onSearchResult = " + success);
	}
	
}
