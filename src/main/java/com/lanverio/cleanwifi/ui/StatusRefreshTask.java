package com.lanverio.cleanwifi.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.scan.db.MyFiEntry;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.log.Logger;

/**
 * Fills the home status block from the active network: nothing, Wi-Fi (whether it is a registered
 * MyFi and whether its SSID could be one) or cellular.
 */
final class StatusRefreshTask extends NamedRunnable {
	final HomeFragment home;

	StatusRefreshTask(HomeFragment home) {
		super("statusRn");
		this.home = home;
	}

	@Override
	protected final void execute() {
		if (home.currentStatusView == null || home.activity == null) {
			return;
		}
		final HomeCurrentStatusView statusView = home.currentStatusView;
		NetworkInfo network = home.connectivityManager.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			statusView.clearStatus();
			statusView.setTitle("No connection");
		} else if (network.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager) home.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			String ssid = info != null && info.getSSID() != null ? info.getSSID().replace("\"", "") : "";
			String bssid = info != null ? info.getBSSID() : null;
			MyFiEntry myFi = bssid != null ? MyWifiDatabase.getInstance(home.activity).findByBssid(bssid) : null;
			Logger.logDebug("PROJX", home.TAG, "status Wi-Fi " + ssid + " myFi=" + (myFi != null));
			// connected to a registered MyFi / an SSID that may be registered
			statusView.updateStatus(myFi != null, MyWifiDatabase.isValidSsid(ssid));
			statusView.setTitle("Wi-Fi");
			statusView.setSubText(myFi != null && myFi.name != null && myFi.name.length() > 0 ? myFi.name : ssid);
		} else {
			statusView.showCellular();
			String operator = DeviceInfo.getNetworkOperatorName();
			statusView.setTitle(operator != null && operator.length() > 0 ? operator : network.getTypeName());
		}
	}
}
