/*
 * Connects the carrot UI, the host service and the home-screen widgets. The constructor registers
 * a CarrotUiReceiver for local broadcasts on the carrot UI action, so start and cancel requests
 * reach handleUiIntent. handleUiIntent takes a snapshot of the connected network from the host's
 * CarrotNetworkSource and then calls CarrotHost.onCarrotStart or onCarrotCancel. Progress comes
 * back through sendReport, which redraws widgets, persists the last state and the notified flag
 * through AgentPrefs, and rebroadcasts the phase on the carrot ENGINE action. destroy unregisters
 * the receiver and resets the widgets.
 */
package com.lanverio.mao.agent.carrot;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.wifi.ans.component.ApCandidate;
import com.lanverio.mao.agent.scan.db.MyFiEntry;
import com.lanverio.mao.agent.scan.db.MyWifiDatabase;
import com.lanverio.mao.log.Logger;

public final class CarrotEngine {
	/**
	 * The identity hash in the tag lets log lines from separate engine instances be told apart.
	 */
	private final String logTag = "CarrotEngine@" + Integer.toHexString(hashCode());
	private Context context;
	/**
	 * Set when the UI cancels. It is cleared either by onUserCancel, which then reports
	 * CANCEL_DONE, or by clearCancelPending.
	 */
	private boolean cancelPending = false;
	private BroadcastReceiver uiReceiver;
	private final CarrotHost host;
	private final CarrotNetworkSource network;

	/**
	 * Snapshot taken on start and on cancel. It is null when the source reports no connection, and
	 * only toString reads it here.
	 */
	private ApCandidate connectedNetwork;
	/**
	 * Last string reported with CARROT_STATE. It is replayed when the UI asks for the state, and
	 * it is null until the first such report.
	 */
	private String lastState;
	private volatile boolean uiVisible;
	private volatile boolean notified;
	private volatile boolean enabled;
	private volatile boolean userEnabled;
	
	public CarrotEngine(CarrotHost host, Context context) {
		this.uiReceiver = new CarrotUiReceiver(this);	
		this.context = context;
		AgentLog.logError("PROJX", logTag, "jude, CarrotEngine()," );
		this.host = host;
		this.network = host.getNetworkSource();
		 
		// The action string must match the one CarrotEngineCreatedReceiver sends, or its
		// auto-start request is never seen here.
		LocalBroadcastManager.getInstance(this.context).registerReceiver(uiReceiver, new IntentFilter("com.lanverio.cleanwifi.carrot.UI"));
		Logger.logInfo("PROJX", logTag, "carrot, register carrotUIReceiver");
		AgentLog.logError("PROJX", logTag, "carrot, register carrotUIReceiver");

		// INIT_NOTI is reported before enabled is set, so widgets get the initial phase even while
		// the engine still reads as disabled.
		sendReport(CarrotPhase.INIT_NOTI, "");
		this.enabled = true;

		// An explicit APPWIDGET_UPDATE makes the existing carrot widgets redraw for the new
		// engine. The broadcast is skipped when no widget exists.
		if(CarrotWidget.hasWidgets(this.context)) {
			Intent intent = new Intent(this.context, CarrotWidget.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			this.context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Announces the engine to a receiver that checks the carrot_engine_created extra, such as
	 * CarrotEngineCreatedReceiver, which can send a start request back through the UI action.
	 */
	public final void notifyEngineCreated() {
		if (CarrotWidget.hasWidgets(this.context)) {
			AgentLog.logError("PROJX", logTag, "carrot, send CARROT_ENGINE_CREATED to widget");

			Intent intent = new Intent();
			intent.putExtra("carrot_engine_created", "");
			intent.setAction("com.lanverio.cleanwifi.carrot.ENGINE");
			LocalBroadcastManager.getInstance(this.context.getApplicationContext()).sendBroadcast(intent);
		}
	}
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Carrot [").append("ui=").append(this.uiVisible).
		   append(" enabled=").append(this.enabled).
		   append(" user=").append(this.userEnabled).
		   append(" connected=").append(this.connectedNetwork).
		   append("]");
		
		return sb.toString();
	}
	
	public final boolean isEnabled() {
		return this.enabled;
	}
	
	public final boolean isUserEnabled() {
		return this.userEnabled;
	}
	
	public final void enableUser() {
		this.userEnabled = true;
	}
	
	/**
	 * CANCEL_DONE is reported only when a UI cancel is pending. A second call finds the flag
	 * cleared and reports nothing.
	 */
	public final void onUserCancel() {
		this.userEnabled = false;
		if(this.cancelPending) {
			this.cancelPending = false;
			sendReport(CarrotPhase.CANCEL_DONE, "CANCEL_DONE");
		}
	}
	  
	/**
	 * Returns false when carrot is off in AgentConfig. Otherwise the state, start and cancel
	 * extras are each checked in that order, so one intent can trigger several of them. The MyFi
	 * branch returns before handled is set, so the result is false there.
	 */
	public final boolean handleUiIntent(Intent intent) {
		boolean handled = false;
		
		AgentLog.logDebug("PROJX", logTag, "carrot, read: " + intent.getExtras());
		if (!AgentConfig.isCarrot()) {
			handled = false;
		} else {
			if (intent.hasExtra(CarrotPhase.UI_CARROT_STATE.name())) {
				// Replaying through sendReport also rewrites the stored preference with the same
				// value.
				sendReport(CarrotPhase.CARROT_STATE, this.lastState);
			}

			String changeNetworkState = CarrotPhase.UI_CHANGE_NETWORK.name();
			if (intent.hasExtra(changeNetworkState)) {
				ConnectivityManager connManager = (ConnectivityManager) context.
					getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getActiveNetworkInfo();
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				
				boolean bMyfi = false;
				
				// bMyfi can only become true when the active network is Wi-Fi, its BSSID is found
				// in the MyWifiDatabase list, and AgentPrefs.isOptionXC0() is true.
				if(mWifi != null) {
					int type = mWifi.getType();
					switch(type) {
					case ConnectivityManager.TYPE_WIFI:
						WifiInfo info = manager.getConnectionInfo();
						if (info != null) {
							MyWifiDatabase database = MyWifiDatabase.getInstance(context);
							MyFiEntry entry = MyWifiDatabase.findInList(info.getBSSID(), database.copyList());
							String ssidStr = info.getSSID().replace("\"", "");
							if(entry != null) {
								bMyfi = AgentPrefs.isOptionXC0();
							}
						}
					}
				}
				
				// Sending that CARROT_STATE string clears notified through sendReport. userEnabled
				// is left unchanged.
				if(bMyfi) {
					sendReport(CarrotPhase.CARROT_STATE, "완료");
					Toast.makeText(context, R.string.carrot_not_working_in_myfi, Toast.LENGTH_SHORT).show();
					return handled;
				}
				
				// notified first follows enabled, even when the extra asks to turn off. A false
				// extra clears userEnabled and makes no host call.
				setNotified(this.enabled);
				this.userEnabled = intent.getBooleanExtra(changeNetworkState, false);
				if (this.userEnabled) {
					setNotified(true);
					if (this.network.isConnected2()) {
						this.connectedNetwork = this.network.getConnectedNetwork();
					} else {
						this.connectedNetwork = null;
					}
					this.host.onCarrotStart();
				}
			}

			// cancelPending is set before onCarrotCancel, so an onUserCancel call made from inside
			// that callback still finds it set and reports CANCEL_DONE.
			if (intent.hasExtra(CarrotPhase.UI_CHANGE_NETWORK_CANCEL.name())) {
				setNotified(false);
				if (this.network.isConnected2()) {
					this.connectedNetwork = this.network.getConnectedNetwork();
				} else {
					this.connectedNetwork = null;
				}
				this.cancelPending = true;
				this.host.onCarrotCancel();
				this.userEnabled = false;
			}
			handled = true;
		}
		
		return handled;
	}

	/**
	 * Widgets are updated first, then the state bookkeeping runs. Then a local broadcast carries
	 * the state under an extra named after the phase.
	 */
	public final void sendReport(CarrotPhase phase, String state) {
		if(AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag, "Carrot, sendCarrotReport " + phase + " " + state);
		}
			
		updateWidget(phase, state);
		if (phase == CarrotPhase.CARROT_STATE) {
			this.lastState = state;
			AgentPrefs.setTextZ2(lastState);
			// Only these four strings end a run and clear notified. Any other CARROT_STATE string
			// leaves notified as it was.
			if ("후보 없음".equals(state) || "시간 초과".equals(state) || "완료".equals(state) || "WiFi 불량".equals(state)){ 
				setNotified(false);
			}
		} else if(phase == CarrotPhase.CANCEL_DONE) {
			setNotified(false);
		}
		
		Intent intent = new Intent();
		intent.putExtra(phase.name(), state);
		intent.setAction("com.lanverio.cleanwifi.carrot.ENGINE");
		// The application context is used so the broadcast manager is not tied to a shorter-lived
		// context.
		LocalBroadcastManager.getInstance(this.context.getApplicationContext()).sendBroadcast(intent);
	}
	
	

	/**
	 * NETWORK_TYPE and SCAN_RESULT_STR reports are still broadcast by sendReport but never drawn
	 * on widgets.
	 */
	private void updateWidget(CarrotPhase phase, String state) {
		if(phase == CarrotPhase.NETWORK_TYPE || phase == CarrotPhase.SCAN_RESULT_STR) {
			return;
		}
		
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(this.context);
		CarrotWidget.updateWidgets(this.context, widgetManager, phase, state);
	}
	
	public final boolean isCancelPending() {
		return this.cancelPending;
	}
	
	public final void clearCancelPending() {
		this.cancelPending = false;
	}
	
	/**
	 * Every write of notified goes through here, so the field and the setOptionZ1 preference stay
	 * in step.
	 */
	private void setNotified(boolean notified) {
		this.notified = notified;
		AgentPrefs.setOptionZ1(notified);
	}

	public final String getLastState() {
		return this.lastState;
	}
	
	public final boolean isNotified() {
		return this.notified;
	}
	
	/**
	 * If unregistering throws IllegalArgumentException, the remaining steps are skipped: enabled
	 * stays true and the widgets are not reset.
	 */
	public final void destroy() {
		try {
			LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.uiReceiver);
			Logger.logInfo("PROJX", logTag, "carrot, unregister carrotUIReceiver");
			AgentLog.logError("PROJX", logTag, "carrot, unregister carrotUIReceiver");
			this.enabled = false;
			// The widgets are reset directly, with no broadcast and no change to lastState.
			updateWidget(CarrotPhase.CARROT_STATE, "WIFI_READY");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	
}
