package com.lanverio.mao.agent.tunnel.web;

import net.proxy.lib.settings.ProxyResolver;

import android.annotation.TargetApi;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.agent.AgentConfig;

/**
 * Turns Wi-Fi on if it was off, clears the proxies, then turns Wi-Fi back off.
 */
final class CleanupTask extends NamedRunnable {
	final WifiProxyController controller;
	final boolean wifiWasEnabled;
	final WifiManager wifiManager;
	final boolean includeEap, notifyResult;
	
	CleanupTask(WifiProxyController controller, String name, boolean wifiWasEnabled, WifiManager wifiManager, boolean notifyResult) {
		super(name);
		this.controller = controller;
		this.wifiWasEnabled = wifiWasEnabled;
		this.wifiManager = wifiManager;
		this.includeEap = true;
		this.notifyResult = notifyResult;
	}
	
	@TargetApi(17)
	@Override
	protected final void execute() {
		boolean isEnabled;
		if(!this.wifiWasEnabled) {
			int i = 0;
			// Waits up to about 10 s (100 polls of 100 ms) for Wi-Fi. On timeout it broadcasts
			// X_STOP_FAILED, reports screen, sleep policy and hotspot state, and leaves the state
			// unchanged.
			while(true) {
				if(this.wifiManager.isWifiEnabled()) {
					break;
				}
				
				i++;
				
				if(i > 100) {
					XBroadcast.sendServiceIntent(this.controller.agentService, "XProxy", "X_STOP_FAILED");
					if(AgentConfig.isDebug()) {
						AmsLog.logWarn("PROJX", "XProxy", "cleanupProxy: failed " + this.controller.agentService);
					}
					
					int mode = -1;
					boolean isHotspot = WifiProxyController.isHotspotEnabled(this.wifiManager);
					boolean screenOn = true;
					
					try {
						PowerManager powerManager = (PowerManager)this.controller.agentService.getSystemService("power");
						screenOn = powerManager.isScreenOn();
						// From API 17 the setting is read from Settings.Global. The mode stays -1
						// if the read fails.
						mode = Build.VERSION.SDK_INT < 17 ? Settings.System.getInt(this.controller.agentService.getContentResolver(), "wifi_sleep_policy")
								: Settings.Global.getInt(this.controller.agentService.getContentResolver(), "wifi_sleep_policy");
					} catch(Exception e) {
						WebManager.log("XProxywifiOnResetProxy() Exception !! : " + Log.getStackTraceString(e));
					}
					
					WebManager.log("XProxy, WiFi is not enabled in 10 secs !!!\nScreen On : " + screenOn + "\nWiFi Sleep Policy : " + mode
							+ "\nHotspot Enabled : " + isHotspot);
					
					return;
				}
				
				SystemClock.sleep(100);
			}
		}
		// Replaced before resetProxy so the reset uses an instance created after Wi-Fi came up.
		this.controller.proxyInfoStore = new ProxyResolver(this.controller.agentService);
		boolean isSuccess = this.controller.resetProxy(true, this.includeEap, 5);
		// Restores Wi-Fi to off. It waits up to about 5 s (50 polls) and only reports if Wi-Fi
		// stays on.
		if(!this.wifiWasEnabled) {
			this.wifiManager.setWifiEnabled(false);
			int i = 0;
			while(true) {
				isEnabled = this.wifiManager.isWifiEnabled();
				if(!isEnabled) {
					break;
				}
				
				i++;
				
				if(i > 50) {
					WebManager.log("XProxy, WiFi is not disabled in 5 secs !!!");
					break;
				}
				
				SystemClock.sleep(100);
			}
		}
		// With notifyResult, the stop is completed on taskQueue through CleanupDoneTask. Without
		// it, only the state is set to DISABLED, on this thread.
		if(isSuccess) {
			if(this.notifyResult) {
				this.controller.taskQueue.post(new CleanupDoneTask(this, "XProxy"));
				XBroadcast.sendServiceIntent(this.controller.agentService, "XProxy", "X_STOPPED");
			} else {
				this.controller.setState(ToggleState.DISABLED, null);
			}
		} else if(this.notifyResult) {
			XBroadcast.sendServiceIntent(this.controller.agentService, "XProxy", "X_STOP_FAILED");
		} else {
			WebManager.log(
					"XProxy, Proxy reset is failed !!! proxy started : " + this.controller.started + "  wifi ON --> proxy reset --> OFF");
		}
		if((this.notifyResult) && (AgentConfig.isDebug())) {
			StringBuilder sb = new StringBuilder("cleanupProxy: ");
			if(isSuccess) {
				sb.append("stopped ");
			} else {
				sb.append("failed ");
			}
			AmsLog.logWarn("PROJX", "XProxy", sb + String.valueOf(this.controller.agentService));
		}
	}
}
