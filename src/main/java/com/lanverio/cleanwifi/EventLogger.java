/*
 * Builds usage-log events as string maps for the analytics reporter. A caller gets the single
 * shared instance with getInstance, then one static builder stamps the event code and
 * event-specific fields, then toMap adds the common fields and returns the map. getInstance must
 * come first: it creates the instance, gives it a fresh map and re-arms fillCommon, which captures
 * the time, cell key and Wi-Fi state once per event. The instance is reused, so the session id set
 * by newSession and the log format persist across events.
 */
package com.lanverio.cleanwifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lanverio.mao.agent.autonetwork.StreamQuality;
import com.lanverio.mao.device.DeviceInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class EventLogger implements Serializable {
	/**
	 * Created on the first getInstance call and reused afterwards, so the context kept is the one
	 * passed first.
	 */
	private static EventLogger instance = null;
	public static int logVersion = 2;
	
	
	/**
	 * Set by start and startNotiBar, and cleared by end and newSession; it is static, so there is
	 * one flag for the shared session.
	 */
	private static boolean sessionOpen = false;
	
	private String logFormat = "";                 
	private String sessionId = "";                 
	/**
	 * The -1 defaults mark unset values; putInt leaves any negative number out of the map.
	 */
	private int evtTime = -1;
	private int evtCode = -1;
	private String cellId = "";
	private int bWifi = -1;                             

	private Context context;
	
	/**
	 * True once fillCommon has run for the current event; getInstance resets it so that each event
	 * gets fresh common fields.
	 */
	private boolean eventBuilt = false;
	
	/**
	 * Event fields keyed by LogKey names, plus ssid and bssid, with every value stored as a
	 * string; getInstance replaces this map on every call.
	 */
	private HashMap params;

	private EventLogger() {
	}

	/**
	 * Short debug form, for example "UB /sessionID s /evtTime 120 /evtCode START /cellId c /bWifi
	 * 1", where the code is shown by its EventCode name.
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UB");
		sb.append(" /sessionID " + this.sessionId);
		sb.append(" /evtTime " + this.evtTime);
		sb.append(" /evtCode " + EventCode.fromCode(evtCode).name());
		sb.append(" /cellId " + this.cellId);
		sb.append(" /bWifi " + this.bWifi);
		return sb.toString();
	}
	
	/**
	 * Writes the common fields into params and returns the map object the instance holds, not a
	 * copy. Empty strings and negative ints are left out of the map.
	 */
	public final HashMap toMap() {
		this.putString(LogKey.ALogFmt.name(), this.logFormat);
		this.putString(LogKey.sessionID.name(), this.sessionId);
		this.putInt(LogKey.evtTime.name(), this.evtTime);
		this.putInt(LogKey.evtCode.name(), this.evtCode);
		this.putString(LogKey.cellId.name(), this.cellId);
		this.putInt(LogKey.bWifi.name(), this.bWifi);
		return this.params;
	}
	
	/**
	 * Prepares the shared logger for one new event by replacing the map and re-arming fillCommon
	 * on every call. The context and the log format are set only when the instance is first
	 * created.
	 */
	public static EventLogger getInstance(Context context) {
		if (instance == null) {
			instance = new EventLogger();
			instance.context = context;
			instance.logFormat = "1.1"; // do not change this unless the logging specification is changed.
		}
		instance.eventBuilt = false;
		instance.params = new HashMap();
		return instance;
	}

	/**
	 * The session id is the device's ANDROID_ID, an underscore and the current epoch milliseconds,
	 * for example "abc_1234". This needs the context given to getInstance, and it also marks the
	 * session as not open.
	 */
	public final EventLogger newSession() {
		instance.sessionId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
		+ "_" + System.currentTimeMillis();
		EventLogger.sessionOpen = false;
		return instance;
	}

	/**
	 * Every static builder follows one pattern: call fillCommon, set evtCode, add the event's
	 * fields, and return the shared instance for toMap. Here pgName is empty, so putString removes
	 * that key.
	 */
	public final static EventLogger start() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.START.code;
		instance.putString(LogKey.pgName.name(), "");
		sessionOpen = true;
		return instance;
	}

	public final static EventLogger startNotiBar() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.START.code;
		instance.putString(LogKey.pgName.name(), "notibar");
		sessionOpen = true;
		return instance;
	}

	/**
	 * No pgName is written here, and the map from getInstance starts without one.
	 */
	public final static EventLogger end() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.END.code;
		sessionOpen = false;
		return instance;
	}

	public final static EventLogger clickVitaminMarket() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.CLICK_VITAMIN_MARKET.code;
		instance.putString(LogKey.pgName.name(), PageName.Boosting.name());
		return instance;
	}

	public final static EventLogger carrotClick() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.CARROT_CLICK.code;
		return instance;
	}	

	public final static EventLogger carrotCancel() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.CARROT_CANCEL.code;
		return instance;
	}

	/**
	 * Logs an AP search. Negative start or end times are dropped, as is a null or empty result,
	 * and the list is joined with semicolons.
	 */
	public final static EventLogger carrotFindDone(String result, int startTime, int endTime, List apList) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.CARROT_FIND_DONE.code;
		instance.putInt(LogKey.apSrchSTm.name(), startTime);
		instance.putInt(LogKey.apSrchETm.name(), endTime);
		instance.putString(LogKey.apSrchRst.name(), result);
		String key = LogKey.apList.name();
		// A null or empty list removes the key instead of logging an empty string.
		if (apList == null || apList.size() == 0) {
			instance.params.remove(key);
		} else {
			StringBuilder sb = new StringBuilder();
			// Elements are treated as strings, so a non-String element throws ClassCastException
			// here.
			for (String o : (List<String>) apList) {
				sb.append(o);
				sb.append(";");
			}
			// Drops the trailing separator: ["a","b"] becomes "a;b;" and then "a;b". The list is
			// non-empty here, so the builder holds at least one character.
			sb.deleteCharAt(sb.length() - 1);
			instance.params.put(key, sb.toString());
		}
		return instance;
	}
	
	public final static EventLogger pageEnter(PageName pgName) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.PAGE_ENTER.code;
		instance.putString(LogKey.pgName.name(), pgName.name());
		return instance;
	}

	public final static EventLogger pageExit(PageName pgName) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.PAGE_EXIT.code;
		instance.putString(LogKey.pgName.name(), pgName.name());
		return instance;
	}	

	/**
	 * A guide page is logged as the Guide name plus its number; for example, pageNo 2 gives
	 * "Guide2".
	 */
	public final static EventLogger pageEnterGuide(int pageNo) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.PAGE_ENTER.code;
		instance.putString(LogKey.pgName.name(), PageName.Guide.name() + pageNo);
		return instance;
	}
	
	public final static EventLogger pageExitGuide(int pageNo) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.PAGE_EXIT.code;
		instance.putString(LogKey.pgName.name(), PageName.Guide.name() + pageNo);
		return instance;
	}

	/**
	 * The flag chooses between the ON and OFF codes; the other boolean builders below work the
	 * same way.
	 */
	public final static EventLogger xClick(boolean carrotOn) {
		EventLogger.fillCommon();
		instance.evtCode = (carrotOn) ? EventCode.X_CLICK_ON.code :EventCode.X_CLICK_OFF.code;
		return instance;
	}

	public final static EventLogger cleanSlowWifi(boolean carrotOn) {
		EventLogger.fillCommon();
		instance.evtCode = (carrotOn) ? EventCode.CLEAN_SLOW_WIFI_ON.code : EventCode.CLEAN_SLOW_WIFI_OFF.code;
		return instance;
	}

	public final static EventLogger autoConnection(boolean carrotOn) {
		EventLogger.fillCommon();
		instance.evtCode = (carrotOn) ? EventCode.AUTO_CONNECTION_ON.code : EventCode.AUTO_CONNECTION_OFF.code;
		return instance;
	}	

	public final static EventLogger autoConnectionResume() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.AUTO_CONNECTION_RESUME.code;
		return instance;
	}	

	public final static EventLogger openWifiConnect(boolean carrotOn) {
		EventLogger.fillCommon();
		instance.evtCode = (carrotOn) ? EventCode.OPEN_WIFI_CONNECT_ON.code : EventCode.OPEN_WIFI_CONNECT_OFF.code;
		return instance;
	}	

	public final static EventLogger recommandWifi(boolean carrotOn) {
		EventLogger.fillCommon();
		instance.evtCode = (carrotOn) ? EventCode.RECOMMAND_WIFI_ON.code : EventCode.RECOMMAND_WIFI_OFF.code;
		return instance;
	}	
	
	public final static EventLogger recommandWifiConnect() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.RECOMMAND_WIFI_CONNECT.code;
		return instance;
	}	
	
	public final static EventLogger recommandWifiAlert() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.RECOMMAND_WIFI_ALERT.code;
		return instance;
	}	

	/**
	 * chkResult records the flag as "Y" or "N".
	 */
	public final static EventLogger recommandWifiCancel(boolean result) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.RECOMMAND_WIFI_CANCEL.code;
		if (result) {
			instance.putString(LogKey.chkResult.name(), "Y");
		} else {
			instance.putString(LogKey.chkResult.name(), "N");
		}
		return instance;
	}	
	
	/**
	 * myfiInfo is the two values joined by a pipe, so "a" and "b" give "a|b"; a null value appears
	 * as "null".
	 */
	public final static EventLogger myFiRegist(String account, String contact) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.MYFI_REGIST.code;
		instance.putString(LogKey.myfiInfo.name(), account + "|" + contact);
		return instance;
	}	
	
	public final static EventLogger myFiRelease(String phone) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.MYFI_RELEASE.code;
		instance.putString(LogKey.myfiInfo.name(), phone);
		return instance;
	}	

	public final static EventLogger setNetworkPolicy(StreamQuality policy, boolean beforeStart) {
		EventLogger.fillCommon();
		if (beforeStart) {
			instance.evtCode = EventCode.SET_NETWORK_POLICY_ON_STARTING.code;
		} else {
			instance.evtCode = EventCode.SET_NETWORK_POLICY.code;
		}
		// LQ maps to "L" and MQ to "M"; any other value, null included, maps to "H".
		if (policy == StreamQuality.LQ) {
			instance.putString(LogKey.chkResult.name(), "L");
		} else if (policy == StreamQuality.MQ) {
			instance.putString(LogKey.chkResult.name(), "M");
		} else {
			instance.putString(LogKey.chkResult.name(), "H");
		}
		return instance;
	}	

	public final static EventLogger homeBackground() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.HOME_BACKGROUND.code;
		return instance;
	}	

	public final static EventLogger userAgreed(boolean agree) {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.USER_AGREED.code;
		if (agree) {
			instance.putString(LogKey.chkResult.name(), "Y");
		} else {
			instance.putString(LogKey.chkResult.name(), "N");
		}
		return instance;
	}

	public final static EventLogger gotoWifiCertification() {
		EventLogger.fillCommon();
		instance.evtCode = EventCode.GOTO_WIFI_CERTIFICATION.code;
		return instance;
	}

	/**
	 * A null or empty value removes the key, so a value left from an earlier put on the same map
	 * does not remain.
	 */
	private void putString(String key, String val) {
		if (val != null && val.length() != 0) {
			this.params.put(key, val);
		} else {
			this.params.remove(key);
		}
	}
	
	/**
	 * A negative value means unset and removes the key; any other value is stored as a decimal
	 * string.
	 */
	private void putInt(String key, int val) {
		if (val < 0) {
			this.params.remove(key);
		} else {
			this.params.put(key,  String.valueOf(val));
		}
	}

	// Fills the fields shared by all events, once per getInstance() call.
	private static void fillCommon() {
		if (instance == null) {
			return;
		}
		// A second builder on the same prepared instance keeps the first timestamp and network
		// state.
		if (instance.eventBuilt) {
			return;
		}
		instance.eventBuilt = true;
		
		// Epoch seconds, narrowed to int.
		instance.evtTime = (int) (System.currentTimeMillis() / 1000);
		instance.cellId = DeviceInfo.getCellKey();

		// With no context the network cannot be queried. The event is then recorded as not on
		// Wi-Fi, and the empty ssid and bssid remove those keys.
		if (instance.context == null) {
			instance.bWifi = 0;
			instance.putString("ssid", "");
			instance.putString("bssid", "");
		} else {
			ConnectivityManager cm = (ConnectivityManager) 
					instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = (cm == null) ? null : cm.getActiveNetworkInfo(); 
			// bWifi is 1 only for a connected active network of Wi-Fi type; every other case logs
			// 0 and removes ssid and bssid.
			if (activeNetwork != null && activeNetwork.isConnected()) {
				instance.bWifi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) ? 1 : 0;  
				if (instance.bWifi == 1) {
					// Any failure while reading the connection info falls back to an empty ssid
					// and bssid.
					try {
						WifiManager wifi = (WifiManager) instance.context
								.getSystemService(Context.WIFI_SERVICE);
						// Every double quote is removed, because the platform wraps SSIDs in
						// quotes.
						instance.putString("ssid", wifi.getConnectionInfo().getSSID().replace("\"", ""));
						instance.putString("bssid", wifi.getConnectionInfo().getBSSID());
					} catch(Throwable tr) {
						instance.putString("ssid", "");
						instance.putString("bssid", "");
					}
				} else {
					instance.putString("ssid", "");
					instance.putString("bssid", "");
				}
			} else {
				instance.bWifi = 0;
				instance.putString("ssid", "");
				instance.putString("bssid", "");
			}
		}
	}
	
}
