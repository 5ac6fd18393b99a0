/*
 * Posted by the recommend-Wi-Fi switch listener; when run, shows the activity's scan-always-off
 * dialog.
 */
package com.lanverio.cleanwifi;

final class AlwaysScanPermissionTask implements Runnable {
	final RecommendWifiCheckListener outer;

	AlwaysScanPermissionTask(RecommendWifiCheckListener outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		MaxWifiActivity.showScanAlwaysOffDialog(outer.activity);
	}
}
