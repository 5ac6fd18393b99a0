package com.lanverio.mao.agent.tunnel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverio.app.base.APService;
import com.lanverio.app.base.AppPreferences;
import com.lanverio.mao.service.AgentX;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * With the boost option (XC2) on, the service's start command starts the Wi-Fi
 * proxy controller; when Wi-Fi is connected it points the current network's proxy at the agent's
 * AX102 socket with the bypass list and says X_STARTED; STOP_X clears it again and says X_STOPPED.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProxySwitchTest {

	private Application app;
	private ServiceController<AgentX> service;
	private final List<String> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = ProxyTestSupport.reset();
	}

	@After
	public void tearDown() {
		ProxyTestSupport.finish(service);
	}

	@Test
	public void startCommandSetsTheProxyAndStopXClearsIt() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"home\"";
		int netId = wifi.addNetwork(home);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setNetworkId(netId);
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiUp);
		shadowOf(cm).setActiveNetworkInfo(wifiUp);
		AppPreferences.putBoolean(app, "XC2", true);

		BroadcastReceiver listener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter("X_STARTED");
		filter.addAction("X_STOPPED");
		LocalBroadcastManager.getInstance(app).registerReceiver(listener, filter);

		APService.startAgentService(app, "test");
		service = ProxyTestSupport.start(shadowOf(app).getNextStartedService());
		service.startCommand(0, 1);
		Intent up = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		up.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiUp);
		app.sendBroadcast(up);

		int port = service.get().getAgent().getServerSockets()[1].getLocalPort();
		ProxyTestSupport.await("proxy set", () -> proxyOf(wifi, netId) != null);
		ProxyInfo proxy = proxyOf(wifi, netId);
		assertEquals("localhost", proxy.getHost());
		assertEquals(port, proxy.getPort());
		assertEquals(HostList.joinHosts(), proxy.getExclusionListAsString());
		ProxyTestSupport.await("X_STARTED", () -> heard.contains("X_STARTED"));
		assertTrue(AppPreferences.getBoolean2(app, "XC2", false));

		XBroadcast.requestStop(app, "test");
		ProxyTestSupport.await("X_STOPPED", () -> heard.contains("X_STOPPED"));
		assertNull(proxyOf(wifi, netId));
	}

	private static ProxyInfo proxyOf(WifiManager wifi, int netId) {
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			if (c.networkId == netId) {
				ProxyInfo p = c.getHttpProxy();
				return p == null || p.getHost() == null ? null : p;
			}
		}
		throw new AssertionError("network gone");
	}
}
