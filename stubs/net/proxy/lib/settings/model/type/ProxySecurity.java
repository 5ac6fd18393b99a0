/*
 * Stand-in for the Wi-Fi proxy-settings library, which is not served by any package registry;
 * small replacement over Android's WifiConfiguration/ProxyInfo API, with only the members the app
 * calls.
 */
package net.proxy.lib.settings.model.type;

import android.net.wifi.WifiConfiguration;

/**
 * Security of a saved Wi-Fi network, taken from its key management settings.
 */
public enum ProxySecurity {
	SECURITY_NONE,
	SECURITY_WEP,
	SECURITY_PSK,
	SECURITY_EAP;

	@SuppressWarnings("deprecation")
	public static ProxySecurity of(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.SAE)) {
			return SECURITY_PSK;
		}
		if (config.wepKeys != null && config.wepKeys[0] != null) {
			return SECURITY_WEP;
		}
		return SECURITY_NONE;
	}
}
