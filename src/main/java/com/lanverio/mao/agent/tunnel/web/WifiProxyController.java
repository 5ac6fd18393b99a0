package com.lanverio.mao.agent.tunnel.web;

import net.proxy.lib.settings.ProxyConfig;
import net.proxy.lib.settings.ProxyResolver;
import net.proxy.lib.settings.model.type.ProxySecurity;
import net.proxy.lib.settings.model.type.ProxyType;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.network.NetListener;
import com.lanverio.mao.overlay.BoostOverlay;
import com.lanverio.mao.service.AgentService;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;

public final class WifiProxyController {
	/**
	 * Computed once at class load and passed with every localhost proxy that startProxy sets.
	 */
	final static String sessionTag = HostList.joinHosts();
	
	final AgentService agentService;
	final ProxyController callback;
	final String logPrefix;
	
	private NetListener wifiHelper;
	ProxyResolver proxyInfoStore;
	final TaskScheduler taskQueue;
	private final AgentUpdateListener agentBus;

	/**
	 * These are written by queued tasks and by the thread that runs CleanupTask, and read by
	 * toString, so they are volatile.
	 */
	volatile boolean started, connected, inSession, boosted;
	volatile int proxyPort;
	volatile ToggleState state;
	private volatile ActiveMode overlayState;
	
	public WifiProxyController(ProxyController callback,
			AgentService service,
			TaskScheduler queue,
			AgentUpdateListener updateBus
			) {
		// The hash suffix tells apart log lines from different controller instances.
		this.logPrefix = "XProxy@" + Integer.toHexString(this.hashCode());
		state = ToggleState.DISABLED;
		overlayState = ActiveMode.NONE;

		this.callback = callback;
		this.agentService = service;
		this.taskQueue = queue;
		this.agentBus = updateBus;
		this.proxyInfoStore = new ProxyResolver(service);
	}

	/**
	 * The port comes from the second server socket and is -1 when there are fewer than two.
	 * Without a positive port, only the connected flag changes. With connect false the state goes
	 * to DISABLED and, if started, the overlay goes to OPEN.
	 */
	void startProxy(boolean connect) {
		ServerSocket[] sockets = this.agentService.getAgent().getServerSockets();
		this.proxyPort = ((sockets != null) && (1 < sockets.length)) ? sockets[1].getLocalPort() : -1;
		if(AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", this.logPrefix, "startProxy: " + toString());
		}
		this.connected = connect;
		if(this.proxyPort > 0) {
			if(connect) {
				switch(this.state) {
					case DISABLED:
					case DISABLING:
					case ENABLING:
					case ENABLED:
						if(this.started) {
							if(AgentConfig.isDebug()) {
								AmsLog.logDebug("PROJX", this.logPrefix, "doStartProxy: " + toString());
							}
							ProxyConfig proxyInfo = this.proxyInfoStore.getCurrentConfiguration();
							String apInfo;
							if(proxyInfo != null) {
								String address = proxyInfo.network.ipAddress + ":" + proxyInfo.network.bssid;
								apInfo = proxyInfo.network.security + ":" + address;
							} else {
								apInfo = null;
							}
							// ENABLING is reported before the check, so the callback sees the
							// attempt even if the state stays there.
							setState(ToggleState.ENABLING, proxyInfo);
							try {
								switch(checkProxyStatus(proxyInfo, this.proxyPort)) {
									case ENABLED:
										setState(ToggleState.ENABLED, proxyInfo);
										break;
									case SET_BY_ANOTHER_HOST:
										if(AgentConfig.isDebug()) {
											AmsLog.logWarn("PROJX", this.logPrefix, "set by another host: " + apInfo);
										}
										break;
									// DISABLED falls through to setting the proxy only for a
									// non-null proxyInfo that is STATIC, has a null d, or is not
									// SECURITY_EAP. Otherwise it breaks.
									case DISABLED:
										if(!((proxyInfo != null)
												&& ((proxyInfo.getType() == ProxyType.STATIC) || (proxyInfo.network == null)
														|| (proxyInfo.network.security != ProxySecurity.SECURITY_EAP)))) {
											break;
										}
										// falls through
									case SET_BY_ANOTHER_PORT:
										// Points the proxy at localhost on proxyPort, replacing
										// the other port that was set.
										this.proxyInfoStore.setProxy("localhost", Integer.valueOf(this.proxyPort), sessionTag, proxyInfo.network.networkId);
										if(AgentConfig.isDebug()) {
											AmsLog.logDebug("PROJX", this.logPrefix, "list: " + apInfo + "\n" + proxyInfo.getProxyDescription());
										}
										break;
								}
							} catch(Exception e) {
								AmsLog.logException("PROJX", this.logPrefix, e);
								WebManager.logError(this.logPrefix, e, true);
							}
							// The 2000 ms delay lets updateProxyState recheck later if the proxy
							// has not taken yet.
							updateProxyState(2000, true);
							ServiceEventLog.recordSelection(ServiceEvent.X_STARTED, this.agentService, this.proxyPort + " " + this.state + " " + apInfo);
							XBroadcast.sendServiceIntent(this.agentService, "XProxy", "X_STARTED");
						}
						break;
					default:
						break;
				}
			} else {
				setState(ToggleState.DISABLED, null);
				if(this.started) {
					setOverlayState(ActiveMode.OPEN);
				}
			}
		}
	}

	@Override
	public final String toString() {
		return "XProxy[" + proxyPort + " " + overlayState + " "
				+ state + (this.started ? " started" : "")
				+ (this.connected ? " connect" : "")
				+ (this.inSession ? " session" : "") + (this.boosted ? " boosted" : "")+ "]";
	}
	
	public final ProxySecurity getSecurityType() {
		ProxyConfig proxyInfo = this.proxyInfoStore.getCurrentConfiguration();
		return ((proxyInfo != null) ? proxyInfo.network.security : null);
	}

	public static void initialize() {
		// nothing to set up
	}

	/**
	 * Posting to taskQueue runs the stop on the queue, not on the caller's thread.
	 */
	public final void requestDestroy() {
		this.taskQueue.post(new DestroyTask(this, "XProxy"));
	}

	public final boolean isStarted() {
		return this.started;
	}

	public final void setWifiHelper(NetListener helper) {
		this.wifiHelper = helper;
	}

	public final void onStartCommand(Intent intent, int flags, int startId) {
		if(AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", this.logPrefix, "onStartCommand: " + toString() + " " + intent + " "
					+ ((intent == null) ? "null" : intent.getStringExtra("client")) + " " + flags + " " + startId);
		}
		this.taskQueue.post(new RestartProxyTask(this, "XProxy"));
	}
	
	public final void onStopServiceIntent(Intent intent) {
		if(AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", this.logPrefix, "onStopServiceIntent: " + toString() + " " + intent + " "
					+ ((intent == null) ? "null" : intent.getStringExtra("client")));
		}
		
		this.taskQueue.post(new StopServiceTask(this, "XProxy"));
	}

	public final void onNetworkChanged(int networkType, boolean connected, Intent intent) {
		if(AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", this.logPrefix,
					"onNetworkChanged: " + networkType + " " + connected + " " + intent);
		}

		// Only type 1 is handled, and a task is queued only when connectivity differs from the
		// last seen value.
		switch(networkType) {
			case 1:
				if(this.connected != connected) {
					this.taskQueue.post(new ScheduleTask(this, "XProxy", connected));
				}
				break;
		}
	}

	/**
	 * "onTimeOut" makes stopProxy2 call doStopProxy(false), so started stays set.
	 */
	public final void onTimeout() {
		stopProxy2("onTimeOut");
	}

	public final void onServiceEvent() {
		this.taskQueue.post(new NetworkFlagTask(this, "XProxy"));
	}

	public final void onAgentEvent() {
		this.taskQueue.post(new WorkTask(this, "XProxy"));
	}

	public final void onConnectivityEvent() {
		this.taskQueue.post(new CellTask(this, "XProxy"));
	}

	public final void onSettingsEvent() {
		this.taskQueue.post(new WifiTask(this, "XProxy"));
	}

	/**
	 * Does nothing when the state is unchanged, so the callback hears each transition once. Bssid
	 * and security type are sent only when proxyInfo is given; otherwise both are null.
	 */
	void setState(ToggleState newState, ProxyConfig proxyInfo) {
		if(this.state != newState) {
			if(AgentConfig.isDebug()) {
				AmsLog.logDebug("PROJX", this.logPrefix, "setState: " + newState + " " + toString());
			}
			this.state = newState;
			String bssid = null;
			String securityType = null;
			if(proxyInfo != null) {
				bssid = proxyInfo.network.bssid;
				securityType = proxyInfo.network.security.name();
			}
			this.callback.reportRequest(newState, bssid, securityType);
		}
	}

	/**
	 * When started, only "onTimeOut" skips the state update. When not started, only
	 * "onStopService" forces a stop after reporting the call; any other message does nothing.
	 */
	void stopProxy2(String message) {
		if(AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", this.logPrefix, "stopProxy(" + message + "): " + toString());
		}
		if(this.started) {
			if(message.equals("onTimeOut")) {
				doStopProxy(false);
			} else {
				doStopProxy(true);
			}
		} else if(!message.equals("onDestroy") && message.equals("onStopService")) {
			WebManager.log("XProxy, stopProxy() is called at the not started state by " + message + " !!!");
			doStopProxy(true);
		}
	}

	/**
	 * Runs only while both started and connected. A positive delay reposts NetworkTask until the
	 * proxy is ENABLED; SET_BY_ANOTHER_HOST gets no recheck. A failure is reported only on the
	 * final call (delay 0 and finalState true), and never for SECURITY_EAP. The overlay then
	 * follows the state: ENABLED gives CELL, WIFI or WORK from inSession and boosted, and anything
	 * else gives FAIL.
	 */
	void updateProxyState(int delay, boolean finalState) {
		if(this.started && this.connected) {
			if(this.state != ToggleState.ENABLED) {
				PortState status;
				ProxyConfig proxyInfo = this.proxyInfoStore.getCurrentConfiguration();
				status = checkProxyStatus(proxyInfo, this.proxyPort);
				switch(status) {
					case ENABLED:
						setState(ToggleState.ENABLED, proxyInfo);
						break;
					case DISABLED:
						if((delay == 0) && finalState) {
							if(proxyInfo == null) {
								WebManager.log("XProxy, fail to set proxy for ap : proxyInfo is null");
							} else {
								if((proxyInfo.network != null) && (proxyInfo.network.security != null)) {
									if(proxyInfo.network.security != ProxySecurity.SECURITY_EAP) {
										WebManager.log("XProxy, fail to set proxy for ap : "
												+ proxyInfo.getProxyDescription() + ", "
												+ proxyInfo.getNetworkDescription() + ", "
												+ proxyInfo.network.security);
									}
								}
							}
						}
						// falls through
					case SET_BY_ANOTHER_PORT:
						if(delay > 0) {
							this.taskQueue.postDelayed(new NetworkTask(this, "XProxy"), delay);
						}
						break;
				}
			}
			if(this.state == ToggleState.ENABLED) {
				if(this.inSession) {
					if(this.boosted) {
						setOverlayState(ActiveMode.CELL);
					} else {
						setOverlayState(ActiveMode.WIFI);
					}
				} else {
					setOverlayState(ActiveMode.WORK);
				}
			} else {
				setOverlayState(ActiveMode.FAIL);
			}
		}
	}

	/**
	 * wifiHelper must be set through setWifiHelper before this runs. With Wi-Fi on, proxies are
	 * reset. If that fails with updateState true, the device is disconnected from a completed
	 * association and the reset is tried once more. If it fails with updateState false, a
	 * ResetTask retries after 5 s.
	 */
	private void doStopProxy(boolean updateState) {
		boolean on = false;
		if(this.wifiHelper.getWifiManager() != null) {
			on = this.wifiHelper.getWifiManager().isWifiEnabled();
		}
		
		if(AgentConfig.isDebug()) {
			AmsLog.logDebug("PROJX", this.logPrefix, "doStopProxy: " + toString() + " wifi=" + on);
		}
		
		if(updateState) {
			setState(ToggleState.DISABLING, null);
		}
		if(on) {
			if(resetProxy(updateState, true, 5)) {
				if(updateState) {
					this.started = false;
					setState(ToggleState.DISABLED, null);
					setOverlayState(ActiveMode.NONE);
					ServiceEventLog.recordSelection(ServiceEvent.X_STOPPED, this.agentService, this.proxyPort + " " + this.state + " " + on);
					XBroadcast.sendServiceIntent(this.agentService, "XProxy", "X_STOPPED");
				}
			} else {
				if(updateState) {
					WifiManager wifiManager = (WifiManager)this.agentService.getSystemService("wifi");
					boolean reset = false;
					if(wifiManager != null) {
						WifiInfo info = wifiManager.getConnectionInfo();
						if((info != null) && (info.getSupplicantState() == SupplicantState.COMPLETED)) {
							if(wifiManager.disconnect()) {
								reset = resetProxy(true, true, 5);
							} else {
								reset = false;
							}
						} else {
							reset = false;
						}
					} else {
						reset = false;
					}
					if(reset) {
						this.started = false;
						setState(ToggleState.DISABLED, null);
						setOverlayState(ActiveMode.NONE);
						ServiceEventLog.recordSelection(ServiceEvent.X_STOPPED, this.agentService, this.proxyPort + " " + this.state + " " + on);
						XBroadcast.sendServiceIntent(this.agentService, "XProxy", "X_STOPPED");
					} else {
						XBroadcast.sendServiceIntent(this.agentService, "XProxy", "X_STOP_FAILED");
					}
				} else {
					if(AgentConfig.isDebug()) {
						AmsLog.logDebug("PROJX", this.logPrefix, "reset failed !! reset again after 5sec");
					}
					this.taskQueue.postDelayed(new ResetTask(this), 5000L);
				}
			}
		} else {
			if(AgentConfig.isDebug()) {
				AmsLog.logWarn("PROJX", "XProxy",
						"cleanupProxy: started " + this.agentService + " " + on
						+ " " + this.proxyPort + " passCurrentAP : " + updateState);
			}
			if(!updateState) {
				setState(ToggleState.DISABLED, null);
			} else {
				WifiManager wifiManager = (WifiManager) this.agentService.getSystemService("wifi");
				if(wifiManager != null) {
					if(!on) {
						// Here updateState is true, so the test reduces to started or no hotspot.
						// When not started and the hotspot is on, it returns without a broadcast.
						if((!this.started || updateState) && (this.started || !updateState || !isHotspotEnabled(wifiManager))) {
							wifiManager.setWifiEnabled(true);
						} else {
							return;
						}
					}
					// The cleanup sleeps in polling loops for up to about 15 s, so it runs on its
					// own thread rather than on taskQueue.
					new Thread(new CleanupTask(this, "XProxy", on, wifiManager, updateState)).start();
				} else {
					XBroadcast.sendServiceIntent(this.agentService, "XProxy", "X_STOP_FAILED");
				}
			}
		}
	}

	/**
	 * Clears every STATIC entry whose host is localhost, whatever its port. When passCurrentAp is
	 * false it skips entries where e() is true, and when isEAP is false it skips SECURITY_EAP
	 * entries. A maxResetCount of -1 while started returns false at once. A count of 0 or less
	 * makes one pass and reports success without checking. A positive count rechecks every 100 ms,
	 * so 5 passes take about 500 ms; it fails if Wi-Fi turns off or entries remain. No matching
	 * entry counts as success.
	 */
	public final boolean resetProxy(boolean passCurrentAp, boolean isEAP, int maxResetCount) {
		boolean isSuccess = false;
		if((maxResetCount == -1) && this.started) {
			return isSuccess;
		}
		
		WifiManager wifiManager = (WifiManager) this.agentService.getSystemService("wifi");
		long t = System.currentTimeMillis();
		ArrayList<ProxyConfig> listInfo = this.proxyInfoStore.getConfigurations();
		int count = 0;
		
		Iterator<ProxyConfig> it = listInfo.iterator();
		while(it.hasNext()) {
			ProxyConfig proxyInfo = it.next();
			try {
				switch(checkProxyStatus(proxyInfo, this.proxyPort)) {
					case ENABLED:
					case SET_BY_ANOTHER_PORT:
						if((proxyInfo != null)
								&& ((passCurrentAp) || !proxyInfo.isCurrentNetwork())
								&& ((isEAP) || (proxyInfo.network.security != ProxySecurity.SECURITY_EAP))) {
							count++;
							proxyInfo.setType(ProxyType.NONE);
							proxyInfo.writeProxyInfo();
							proxyInfo.updateNetwork();
							this.proxyInfoStore.saveConfiguration(proxyInfo.network.networkId);
						}
						break;
				}
			} catch(Exception e) {
				AmsLog.logException("PROJX", "XProxy", e);
				WebManager.logError("XProxy", e, true);
			}
		}
		if(count != 0) {
			int num = 0;
			
			if(maxResetCount > 0) {
				while(true) {
					SystemClock.sleep(100);
					if(wifiManager != null) {
						boolean on = wifiManager.isWifiEnabled();
						if(!on) {
							WebManager.log("XProxy, Proxy reset is failed !!! : wifi is disabled during proxy reset");
							return isSuccess;
						}
					}
					int remain = 0;
					
					// The list is fetched again on each pass, so a pass checks the store rather
					// than the entries already changed.
					listInfo = this.proxyInfoStore.getConfigurations();
					
					Iterator<ProxyConfig> iter = listInfo.iterator();
					while(iter.hasNext()) {
						ProxyConfig proxyInfo = iter.next();
						try {
							switch(checkProxyStatus(proxyInfo, this.proxyPort)) {
								case ENABLED:
								case SET_BY_ANOTHER_PORT:
									if((proxyInfo != null)
											&& ((passCurrentAp) || !proxyInfo.isCurrentNetwork())
											&& ((isEAP) || (proxyInfo.network.security != ProxySecurity.SECURITY_EAP))) {
										remain++;
										proxyInfo.setType(ProxyType.NONE);
										proxyInfo.writeProxyInfo();
										proxyInfo.updateNetwork();
										this.proxyInfoStore.saveConfiguration(proxyInfo.network.networkId);
									}
									break;
							}
						} catch(Exception e) {
							AmsLog.logException("PROJX", "XProxy", e);
							WebManager.logError("XProxy", e, true);
						}
					}
					
					long current = System.currentTimeMillis();
					if(remain == 0) {
						isSuccess = true;
						break;
					}
					
					num ++;
					if(num >= maxResetCount) {
						if(passCurrentAp) {
							WebManager.log("XProxy, Proxy reset is failed !!! : enabled count = " + remain + ", elapsed time = " + (current - t) + "(msec)");
						}
						
						return isSuccess;
					}
				}
			} else {
				isSuccess = true;
			}
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Reads getWifiApState by reflection; any failure gives false.
	 */
	static boolean isHotspotEnabled(WifiManager wifiManager) {
		boolean isEnabled = false;
		try {
		    Method method = wifiManager.getClass().getMethod("getWifiApState");

		    int tmp = ((Integer)method.invoke(wifiManager)).intValue();
			// Values above 10 are shifted down by 10, so 13 and 3 both count.
			if(tmp > 10) {
				tmp -=  10;
			}
		    return (tmp == 3);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return isEnabled;
	}
	
	private static PortState checkProxyStatus(ProxyConfig proxyInfo, int port) {
		PortState status;
		boolean isEnabled;

		if((proxyInfo != null) && (proxyInfo.getType() == ProxyType.STATIC)) {
			isEnabled = ("localhost".equalsIgnoreCase(proxyInfo.getHost())
					|| "127.0.0.1".equalsIgnoreCase(proxyInfo.getHost()));
			if(isEnabled) {
				if(port == proxyInfo.getPort().intValue()) {
					status = PortState.ENABLED;
				} else {
					status = PortState.SET_BY_ANOTHER_PORT;
				}
			} else {
				status = PortState.SET_BY_ANOTHER_HOST;
			}
			
			if(AgentConfig.isDebug()) {
				AmsLog.logDebug("PROJX", "XProxy",
						"ProxyStatus: localhost=" + isEnabled + " port=" + port
								+ " status=" + status + " ProxyInfo=" + proxyInfo);
			}
		} else {
			status = PortState.DISABLED;
		}
		
		return status;
	}
	
	/**
	 * The state changes only when it differs, and while not started only to NONE. OPEN is stored
	 * as given, but outside debug builds the message and actions treat it as NONE. Every change
	 * first sends show for CELL and hide for everything else.
	 */
	void setOverlayState(ActiveMode newState) {
		if((this.overlayState != newState) && (this.started || (newState == ActiveMode.NONE))) {
			if(AgentConfig.isDebug()) {
				AmsLog.logDebug("PROJX", this.logPrefix, "show: " + this.overlayState + "->" + newState + " " + toString());
			}
			this.overlayState = newState;
			
			if(newState == ActiveMode.OPEN) {
				if(!AgentConfig.isDebug()) {
					newState = ActiveMode.NONE;
				}
			}

			StatusMessage msg = new StatusMessage(MessageType.X_OVERLAY);
			if(newState == ActiveMode.CELL) {
				msg.putString(DataKey.OVERLAY_MESSAGE, "BoostingOverlaySHOW");
			} else {
				msg.putString(DataKey.OVERLAY_MESSAGE, "BoostingOverlayHIDE");
			}
			this.agentBus.onUpdate(msg, 0, 2097152);
			
			// NONE, FAIL and OPEN end an active boost. WORK and WIFI show the manual boost overlay
			// only when not already boosting.
			switch(newState) {
				case NONE:
					if(this.callback.isBoosting()) {
						this.callback.resetBoost();
					}
					break;
				case WORK:
					if((BoostOverlay.isManual()) && (!this.callback.isBoosting())) {
						msg = new StatusMessage(MessageType.X_OVERLAY);
						msg.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_SHOW");
						this.agentBus.onUpdate(msg, 0, 2097152);
					}
					break;
				case WIFI:
					if((BoostOverlay.isManual()) && (!this.callback.isBoosting())) {
						msg = new StatusMessage(MessageType.X_OVERLAY);
						msg.putString(DataKey.OVERLAY_MESSAGE, "BoostOverlay_SHOW");
						this.agentBus.onUpdate(msg, 0, 2097152);
					}
					break;
				case CELL:
					break;
				case FAIL:
					if(this.callback.isBoosting()) {
						this.callback.resetBoost();
					}
					break;
				case OPEN:
					if(this.callback.isBoosting()) {
						this.callback.resetBoost();
					}
					break;
			}
		}
	}
}
