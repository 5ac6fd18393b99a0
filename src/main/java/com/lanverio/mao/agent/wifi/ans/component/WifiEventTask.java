/*
 * Handles one system Wi-Fi or connectivity broadcast, routed by its action to the owning
 * CarrotAgent. Connectivity changes update the current access point's statistics, the pending
 * connection to the target, and the per-type connected flags. Scan results are passed on to the
 * agent. Wi-Fi on and off events advance the connector's state and tell control whether the agent
 * or the user made the change. Supplicant association states are forwarded when preferences allow.
 * type and connected are fixed when the task is built; all other state is read from the owner when
 * execute runs.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.autonetwork.FailureReason;
import com.lanverio.mao.agent.scan.db.AgentDatabases;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;

final class WifiEventTask extends NamedRunnable {
	final CarrotAgent owner;
	final Intent intent;
	final int type;
	final boolean connected;
		
	/**
	 * type later indexes owner.connectedFlags, so it must lie within that array.
	 */
	WifiEventTask(CarrotAgent owner, String name, Intent intent, int type, boolean connected) {
		super(name);
		this.owner = owner;
		this.intent = intent;
		this.type = type;
		this.connected = connected;
	}

	@Override
	protected final void execute() {
		if (this.intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				

			if (this.owner.connector.isScanEnabled()) {
				this.owner.handleConnectivityChange(this.intent);
			}

			if (this.type == ConnectivityManager.TYPE_WIFI) {
				if (this.connected) {
					// This return leaves execute entirely, so when there is no current AP or
					// scanning is off, the connected handling further down is skipped too.
					if(this.owner.currentAp == null || !this.owner.connector.isScanEnabled()) return;
					this.owner.startMyFiScan();
					this.owner.trace("MyFiScan..... on connected : check myfi");

					this.owner.myFiChecker.check();
				} else {
	
					// Types below 1500 are looked up again from the SSID on disconnect. Values of
					// 1500 or more are kept.
					if (this.owner.currentAp != null && this.owner.currentAp.type < 1500) {
						this.owner.currentAp.type = this.owner.lookupType(this.owner.currentAp.ssid);
					}					
						
					// A positive timestamp marks when the connection began. alive is in
					// milliseconds and is passed to recordEvent as whole seconds, for example
					// 95,400 ms becomes 95.
					if (this.owner.currentAp != null && this.owner.currentAp.timestamp > 0) {
						long alive = System.currentTimeMillis() - this.owner.currentAp.timestamp;
						
						this.owner.statsRecorder.recordEvent(this.owner.currentAp.bssid, (int) (alive / 1000));
						
						
						// Connections shorter than one minute tag the AP with SHORT_CONNECTION
						// until one minute from now. For example, alive = 30,000 ms qualifies.
						if(alive < 60 * 1000l) {
							this.owner.setNetworkReason(this.owner.currentAp, 
									System.currentTimeMillis() + 60 * 1000l, FailureReason.SHORT_CONNECTION);
						}
							
						String callerId = DeviceInfo.getCellNetworkId();
						// Only connections that lasted over ten minutes store a location record
						// keyed by the cell network id, with -1 for both long values.
						if(System.currentTimeMillis() - this.owner.currentAp.timestamp > 10*60*1000) {// 10 min
							AgentDatabases.getSpeedStore().putNetwork(callerId, this.owner.currentAp.bssid, this.owner.currentAp.ssid, -1L, -1L);
							this.owner.log("Adding Location info for " + this.owner.currentAp.bssid
									+ ".duration:"+(System.currentTimeMillis() - this.owner.currentAp.timestamp));
						}
	
					}
					// onWifiDisconnected always runs. resetCarrot is scheduled with the
					// connector's retry delay only while scanning is on.
					this.owner.onWifiDisconnected();
					if(this.owner.connector.isScanEnabled()) {
						this.owner.resetCarrot(this.owner.connector.getRetryDelay(), "on disconnected");
					}
				}
			}
			
			if (this.owner.connector.isScanEnabled()) {
							
				if (this.connected) {
	
					if (this.owner.currentAp != null) {
						// Access points that failed last time are not added to the statistics.
						boolean lastFailed = this.owner.hasLastFailed(this.owner.currentAp.bssid);
						if (!lastFailed) {
	
							this.owner.statsRecorder.addNetwork(this.owner.currentAp.bssid, true);
	
						}		
						// Only while a timed connection attempt is running: a match with the
						// target BSSID completes it, too many attempts stop the run, and anything
						// else retries the target. A null target passes a null BSSID to
						// isSameNetwork.
						if (this.owner.connector.isConnectingInTime()) {
							if (CarrotAgent.isSameNetwork(this.owner.currentAp.bssid, 
									this.owner.connector.getTargetResult() == null ? null : this.owner.connector.getTargetResult().BSSID)) {
								
								this.owner.connector.onConnected("wifiConnected");
								this.owner.onTargetConnected();
								this.owner.updateConnectedState();
							} else if (this.owner.connector.attemptsExceeded()) {
								this.owner.stopWithReason("too many failed connection ONWFCONNECTED");
							} else {
								this.owner.connectToTarget(this.owner.connector.getTargetResult() == null ? null : this.owner.connector.getTargetResult());
							}
						}
					}
					
					// Per-type flags make onConnectStateChanged fire only on transitions. Repeated
					// connected broadcasts for one type are ignored until a disconnect clears the
					// flag.
					if(!this.owner.connectedFlags[this.type]) {
						this.owner.connectedFlags[this.type] = true;
						if(this.owner.control != null) {
							this.owner.control.onConnectStateChanged(this.type,this.connected,this.owner.currentAp,null);
						}
					}
	
				} else {
					
					if(this.owner.connectedFlags[this.type]) {
						this.owner.connectedFlags[this.type] = false;
						if(this.owner.control != null) {
							if(this.owner.currentAp != null) {
								AgentLog.logDebug("PROJX", this.owner.logTag, "wifionlog NETCHANGE avgtp : " + this.owner.currentAp.count + " out of " + this.owner.currentAp.retries);
							}
							// On disconnect control gets a copy of currentAp, while on connect it
							// receives the live object.
							this.owner.control.onConnectStateChanged(this.type,this.connected,this.owner.currentAp == null ? null : this.owner.currentAp.copyTo(new ApCandidate()),null);
						}
					}
							
					if (this.type == ConnectivityManager.TYPE_WIFI) {
						this.owner.clearScanResult();
					}
				}
			}
		} else if (this.intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
	        
			// onScanResults runs for every scan broadcast. processScanResults needs a connector
			// with scanning enabled.
			this.owner.onScanResults();
			
			if (this.owner.connector != null) {
				if (this.owner.connector.isScanEnabled()) {
					this.owner.processScanResults();
				}
			}
	        
		} else if (this.intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
		    // A missing extra gives -99, which matches no case, so only the log and incrementRetry
		    // run. incrementRetry also runs for intermediate states.
		    int newState = this.intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -99);

		    this.owner.log("newstate:" + CarrotAgent.describeWifiState(newState));

		    this.owner.connector.incrementRetry();
		    	
		    switch(newState) {
		    case WifiManager.WIFI_STATE_ENABLED:
		    	this.owner.onWifiEnabled();
		    	
		    	// isWifiOn chooses which record is kept: "by ans" with onRecommendChanged, or "by
		    	// user" with onEnabledChanged, which also cancels a prompt that is waiting for the
		    	// user.
		    	if(this.owner.connector.isWifiOn()) {
					ServiceEventLog.recordSelection(ServiceEvent.WIFI_ENABLED, this.owner.serviceTag, "by ans");
					this.owner.control.onRecommendChanged(true);
		    	} else {
		    		
		    		if(this.owner.connector.getState() == ConnectorState.WAITING_FOR_USER_RESPONSE) {
		    			this.owner.control.onCancel();
		    		}
		    		
		    		if(this.owner.connector.isStarted()) {
		    			this.owner.connector.onUserOn();
		    		}
					ServiceEventLog.recordSelection(ServiceEvent.WIFI_ENABLED, this.owner.serviceTag, "by user");
					this.owner.control.onEnabledChanged(true);
		    	}
		    	
		    	if(this.owner.connector.isStarted()) {
		    		// After configuration is read, Wi-Fi is switched back off when it started off,
		    		// no user-off monitor is active, and autoOff is false. A connector waiting for
		    		// Wi-Fi to come on connects to its target instead.
		    		if(this.owner.connector.isReadingConfiguration()) {

						this.owner.log("++++ will read configuration");
						this.owner.readConfiguration();

						this.owner.connector.onReadConfiguration("wifiEnabled");
						if(!this.owner.connector.isInitWifiOn() && (this.owner.userOffMonitor == null || (!this.owner.userOffMonitor.isMonitoring() && !this.owner.autoOff))) {
							this.owner.wifiOffWithReason("++++ read confi will disable since user off VVVVVVVVVVVVVV");
						}
					} else if(this.owner.connector.isWaitingForWifiOn()) {
						this.owner.connectToTarget(this.owner.connector.getTargetResult());	
					}
		    	}
		    	
		        this.owner.log("++++ USERONOFF ONWIFION1 " + (this.owner.connector.isInitWifiOn() ? "INITON" : "INITOFF"));
		        // onWifiOn runs after the checks above, so they see the connector state from
		        // before this event.
		        this.owner.connector.onWifiOn("wifiEnabled");
		        this.owner.log("++++ USERONOFF ONWIFION2 " + (this.owner.connector.isInitWifiOn() ? "INITON" : "INITOFF"));
		    	
		    	break;
		    // DISABLING and DISABLED run the same block, so a turn-off that reports both runs it
		    // twice.
		    case WifiManager.WIFI_STATE_DISABLING:	
		    case WifiManager.WIFI_STATE_DISABLED:
		    	this.owner.onWifiDisabled();
		    	// Unless option XC0 or XC3 is set, Wi-Fi turning off stops the run.
		    	if(!AgentPrefs.isOptionXC0() && !AgentPrefs.isOptionXC3()) {
		    		this.owner.stopWithReason("OnWFOff:Setting Off");
		    	}
		    	this.owner.log("ONWIFIOFF " + (this.owner.connector.isInitWifiOn() ? "INITON" : "INITOFF") + (this.owner.connector.isWifiOff() ? "MYOFF" : "NOTMINE") + "***" + (this.owner.connector.canRetry() ? "FIRST" : "NOTF"));
		    	this.owner.clearConnection();

		    	this.owner.control.onReset();
		    	
		    	// isWifiOff tells a turn-off made by the agent from one made by the user, which
		    	// decides the callbacks and record used.
		    	if(this.owner.connector.isWifiOff()) {
		    		this.owner.onWifiOffByAns();						
        			this.owner.finishWifiOffByAns();
					ServiceEventLog.recordSelection(ServiceEvent.WIFI_DISABLED, this.owner.serviceTag, "by ans");
					this.owner.control.onRecommendChanged(false);
		    	} else { 
		    		if((AgentPrefs.isOptionXC0() || AgentPrefs.isOptionXC3()) && this.owner.currentAp != null && this.owner.currentAp.enabled) {
		    			this.owner.control.onDisconnected();
		    			this.owner.connector.onUserOff();
		    		}
					ServiceEventLog.recordSelection(ServiceEvent.WIFI_DISABLED, this.owner.serviceTag, "by user");
					this.owner.control.onEnabledChanged(false);
		    	}
		        this.owner.connector.onWifiOff("WifiOffed");
		        // If the connector is still waiting for Wi-Fi to go off, wifiOffWithReason is
		        // called again after onWifiOff.
		        if ((AgentPrefs.isOptionXC0() || AgentPrefs.isOptionXC3()) && 
		        		this.owner.connector.isWaitingForWifiOff()) {
		        	this.owner.wifiOffWithReason("Waiting ans wifi OFF");
		        }
		    	break;
		    default:
		    	break;
		    }
		
		} else if (this.intent.getAction().equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)) {
			// network id changes need no handling
		} else if (this.intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			// Supplicant events count only when option XC1 is set and scanning is enabled.
			if(AgentPrefs.isOptionXC1() && this.owner.connector.isScanEnabled()) {

				SupplicantState newState = (SupplicantState)this.intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				SupplicantState prevState = (SupplicantState)this.intent.getParcelableExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE);
				
				// A missing new state becomes INVALID, which falls to the default case and does
				// nothing.
				newState = newState == null ? SupplicantState.INVALID : newState;
				prevState = prevState == null ? SupplicantState.DORMANT : prevState;
				
				this.owner.log("SUPP CHANGED TO " + newState.toString());
				
				// Every state from ASSOCIATING through COMPLETED counts as association progress.
				switch(newState) {
				case ASSOCIATING:
				case ASSOCIATED:
				case FOUR_WAY_HANDSHAKE:
				case GROUP_HANDSHAKE:
				case COMPLETED:
					this.owner.onSupplicantAssociating();
					break;
				default:
					break;
				}
	
			}
		} 
	}
}
