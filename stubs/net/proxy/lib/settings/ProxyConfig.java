/*
 * Stand-in for the Wi-Fi proxy-settings library, which is not served by any package registry;
 * small replacement over Android's WifiConfiguration/ProxyInfo API, with only the members the app
 * calls.
 */
package net.proxy.lib.settings;

import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import net.proxy.lib.settings.model.type.ProxySecurity;
import net.proxy.lib.settings.model.type.ProxyType;

import java.util.Arrays;

/**
 * The proxy setting of one saved Wi-Fi network. Changes made with setType are written back with
 * writeProxyInfo (into the configuration) and updateNetwork (to the system).
 */
@SuppressWarnings("deprecation")
public final class ProxyConfig {

	/** The saved network this setting belongs to */
	public static final class WifiNetwork {
		public final String ssid;
		public final String bssid;
		/** Dotted IPv4 address while this is the connected network, otherwise null */
		public final String ipAddress;
		public final int networkId;
		public final ProxySecurity security;

		WifiNetwork(String ssid, String bssid, String ipAddress, int networkId, ProxySecurity security) {
			this.ssid = ssid;
			this.bssid = bssid;
			this.ipAddress = ipAddress;
			this.networkId = networkId;
			this.security = security;
		}

		@Override
		public String toString() {
			return ssid + "(" + networkId + "," + bssid + "," + ipAddress + "," + security + ")";
		}
	}

	public final WifiNetwork network;

	private final WifiManager wifiManager;
	private final WifiConfiguration config;
	private final boolean current;
	private ProxyType type;
	private String host;
	private Integer port;
	private String exclusionList;

	ProxyConfig(WifiManager wifiManager, WifiConfiguration config, WifiInfo connection) {
		this.wifiManager = wifiManager;
		this.config = config;
		this.current = connection != null && connection.getNetworkId() == config.networkId;
		String bssid = config.BSSID;
		String ip = null;
		if (current) {
			bssid = connection.getBSSID();
			int a = connection.getIpAddress();
			ip = (a & 0xff) + "." + ((a >> 8) & 0xff) + "." + ((a >> 16) & 0xff) + "." + ((a >> 24) & 0xff);
		}
		this.network = new WifiNetwork(config.SSID, bssid, ip, config.networkId, ProxySecurity.of(config));

		ProxyInfo proxy = config.getHttpProxy();
		if (proxy != null && !proxy.isPacProxy() && proxy.getHost() != null && proxy.getHost().length() > 0) {
			this.type = ProxyType.STATIC;
			this.host = proxy.getHost();
			this.port = proxy.getPort();
			this.exclusionList = proxy.getExclusionListAsString();
		} else {
			this.type = ProxyType.NONE;
		}
	}

	public ProxyType getType() {
		return type;
	}

	public void setType(ProxyType type) {
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public Integer getPort() {
		return port;
	}

	/** Whether this is the network the device is connected to now */
	public boolean isCurrentNetwork() {
		return current;
	}

	/**
	 * Puts type, host, port and exclusion list into the network's configuration; NONE clears the
	 * proxy.
	 */
	public void writeProxyInfo() {
		config.setHttpProxy(toProxyInfo(type, host, port, exclusionList));
	}

	/**
	 * Hands the configuration to the system. Returns false when the system refuses it.
	 */
	public boolean updateNetwork() {
		return wifiManager.updateNetwork(config) != -1;
	}

	/** Proxy part for logs, e.g. "STATIC localhost:8080 [127.0.0.1]" */
	public String getProxyDescription() {
		return type + " " + host + ":" + port + " [" + exclusionList + "]";
	}

	/** Network part for logs */
	public String getNetworkDescription() {
		return network.toString() + (current ? " current" : "");
	}

	@Override
	public String toString() {
		return "ProxyConfig[" + getNetworkDescription() + " " + getProxyDescription() + "]";
	}

	void setStatic(String host, Integer port, String exclusionList) {
		this.type = ProxyType.STATIC;
		this.host = host;
		this.port = port;
		this.exclusionList = exclusionList;
	}

	static ProxyInfo toProxyInfo(ProxyType type, String host, Integer port, String exclusionList) {
		if (type != ProxyType.STATIC || host == null || port == null) {
			return null;
		}
		if (exclusionList == null || exclusionList.length() == 0) {
			return ProxyInfo.buildDirectProxy(host, port);
		}
		return ProxyInfo.buildDirectProxy(host, port, Arrays.asList(exclusionList.split(",")));
	}
}
