package com.lanverio.mao.network;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

/**
 * Network condition listener.
 */
public interface NetListener {
	/**
	 * @return whether the network of the given type is available
	 */
	boolean isAvailable(int type);
	
	/**
	 * @return whether the network of the given type is available, optionally forced
	 */
	boolean isAvailableOrForced(int type, boolean force);
	
	/**
	 * @return IP address
	 */
	byte[] getAddress(int type);
	
	/**
	 * request connection to host by specified address
	 */
	boolean requestRoute(int type, InetAddress address);
	
	/**
	 * Starts or stops use of a network feature for a callback, picked by use; the callback is also
	 * identified by its hash code.
	 */
	int useNetworkFeature(int callbackHashCode, boolean use, NetCallback callback);
	
	/**
	 * add callback to receive state changed
	 */
	void addCallback(NetCallback callback);
	
	/**
	 * Gives callers direct access to the platform managers.
	 */
	WifiManager getWifiManager();
	
	ConnectivityManager getConnectivityManager();
	
}
