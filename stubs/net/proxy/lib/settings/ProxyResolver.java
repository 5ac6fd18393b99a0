/*
 * Stand-in for the Wi-Fi proxy-settings library, which is not served by any package registry;
 * small replacement over Android's WifiManager/WifiConfiguration/ProxyInfo API, with only the
 * members the app calls.
 */
package net.proxy.lib.settings;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the proxy settings of the saved Wi-Fi networks. Reading other apps' networks
 * or changing them needs the Wi-Fi permissions; where the system refuses, the lists come back empty
 * and the writes report false.
 */
@SuppressWarnings("deprecation")
public final class ProxyResolver {

	private final WifiManager wifiManager;

	public ProxyResolver(Context context) {
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Proxy setting of the connected Wi-Fi network, or null when not connected.
	 */
	public static ProxyConfig getProxy(Context context) {
		return new ProxyResolver(context).getCurrentConfiguration();
	}

	/**
	 * Proxy settings of all saved networks.
	 */
	public ArrayList<ProxyConfig> getConfigurations() {
		ArrayList<ProxyConfig> result = new ArrayList<ProxyConfig>();
		if (wifiManager == null) {
			return result;
		}
		WifiInfo connection = wifiManager.getConnectionInfo();
		List<WifiConfiguration> configs = null;
		try {
			configs = wifiManager.getConfiguredNetworks();
		} catch (SecurityException e) {
			// no permission to read the saved networks
		}
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				result.add(new ProxyConfig(wifiManager, config, connection));
			}
		}
		return result;
	}

	public ProxyConfig getCurrentConfiguration() {
		for (ProxyConfig config : getConfigurations()) {
			if (config.isCurrentNetwork()) {
				return config;
			}
		}
		return null;
	}

	/**
	 * Sets a fixed proxy on the saved network with the given id and hands it to the system.
	 *
	 * @param exclusionList comma-separated hosts that bypass the proxy
	 */
	public boolean setProxy(String host, Integer port, String exclusionList, int networkId) {
		ProxyConfig config = find(networkId);
		if (config == null) {
			return false;
		}
		config.setStatic(host, port, exclusionList);
		config.writeProxyInfo();
		return config.updateNetwork() && saveConfiguration(networkId);
	}

	/**
	 * Makes the system keep the changed network (and re-enables it without disabling others).
	 */
	public boolean saveConfiguration(int networkId) {
		if (wifiManager == null) {
			return false;
		}
		boolean enabled = wifiManager.enableNetwork(networkId, false);
		return wifiManager.saveConfiguration() && enabled;
	}

	private ProxyConfig find(int networkId) {
		for (ProxyConfig config : getConfigurations()) {
			if (config.network.networkId == networkId) {
				return config;
			}
		}
		return null;
	}
}
