/*
 * Stand-in for the Wi-Fi proxy-settings library, which is not served by any package registry;
 * small replacement over Android's WifiConfiguration/ProxyInfo API, with only the members the app
 * calls.
 */
package net.proxy.lib.settings.model.type;

/**
 * Proxy setting of a saved Wi-Fi network: a fixed host and port, or no proxy.
 */
public enum ProxyType {
	STATIC,
	NONE
}
