/*
 * Runs a scheduled start. It drops any previous connection, clears the snapshot and records the
 * associated BSSID and SSID, then builds the HTTP request and starts it on a new connection with
 * the session as listener. For checks not triggered by cellular it also restarts the once-a-second
 * PeriodicTask chain. Failures while starting go through reportException, so the listener learns
 * of them through ExceptionTask.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;

import org.apache.http.message.BasicHeader;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.aat.connection.ConnectionHandler;
import com.lanverio.mao.agent.aat.connection.RequestInfo;
import com.lanverio.mao.agent.aat.connection.UrlInfo;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.exception.AgentException;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.log.ServiceLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.io.UnsupportedEncodingException;

final class StartTask extends NamedRunnable {
	final CocoaSession session;
	
	StartTask(CocoaSession session, String name) {
		super(name);
		this.session = session;
	}
	
	private static void connect(CocoaSession session) {
		
		ConnectionHandler connection = session.connection = session.network.create(session);
		// A null connection is only reported once. No state change and no listener call follow, so
		// the run ends without a result.
		if (connection == null) {
			DebugReporter.reportOnce("no connection: " + session.network, 
					false, 0, 1020206009L);
		}
		if (connection != null) {
			byte[] address = session.wifiHelper.getAddress( 
					ConnectivityManager.TYPE_WIFI);
			int netType = ConnectivityManager.TYPE_WIFI;
			try {
				// A cellular trigger switches both the network type and the local address to
				// mobile.
				if (session.info.trigger == CheckTrigger.CHECK_CELLULAR) {
					netType = ConnectivityManager.TYPE_MOBILE;
					address = session.wifiHelper.getAddress(netType);
				}
				// isCurrentRequest compares callbacks against this stamp, and the same value is
				// passed to setStartTime below.
				session.lastActivityTime = System.currentTimeMillis();
				session.setState(DownloadState.CONNECTING);
				if (AgentConfig.isDebug()) {
					AgentLog.logVerbose("PROJX", session.logTag, "connect("
							+ session.lastActivityTime + ") " + netType + " "
							+ StringUtil.toDottedAddress(address) + " "
							+ session.info.trigger);
				}
				RequestInfo request = new RequestInfo();
				request.setMimeType("text/html");
				request.setReferer("directsrc=");
				request.setStartTime(session.lastActivityTime);
				{ // set request header
					String deviceId = DeviceInfo.getAndroidIdHash();
					if (deviceId != null){
						request.addHeader(new BasicHeader("User-Agent", deviceId));
					}
				}
				connection.setListener(session);
				String pkgNm = session.context.getPackageName();
				String cellkey = DeviceInfo.getCellKey();
				String param = "";
				// If the package name or cell key is null, URLEncoder throws before param is
				// assigned, so param stays empty and all three parameters are left out.
				try {
					param = "&vercode=" + URLEncoder.encode(
							String.valueOf(2020004), "UTF-8") + 
							"&pkgnm=" + URLEncoder.encode(pkgNm, "UTF-8") + 
							"&cellid=" + URLEncoder.encode(cellkey, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					if (AgentConfig.isDebug()) {
						AgentLog.logInfo("PROJX", session.logTag, "Cocoa url encode exception I: " + e1);
					}
				} catch (NullPointerException e2) {
					if (AgentConfig.isDebug()) {
						AgentLog.logInfo("PROJX", session.logTag, "Cocoa url encode exception I-2: " + e2);
					}
				}
				String ssid = "";
				String bssid ="";
				String request_addr = "http://nes.service.example/bget.php?num=" + session.info.errorCode + "&nettype=2";
				request_addr += param;
				// SSID and BSSID are added only when Wi-Fi is available and the request itself
				// uses Wi-Fi.
				if(session.wifiHelper.isAvailable(ConnectivityManager.TYPE_WIFI) && 
						netType == ConnectivityManager.TYPE_WIFI){
					if(session.wifiHelper.getWifiManager().getConnectionInfo() != null ){
						ssid = session.wifiHelper.getWifiManager().getConnectionInfo().getSSID();
						bssid = session.wifiHelper.getWifiManager().getConnectionInfo().getBSSID();
					}
					// A quoted SSID such as "Home" splits on the quote character into an empty
					// string and Home, so only the text between the first pair of quotes is
					// encoded. An unquoted SSID is encoded whole.
					try {
						// a null SSID or BSSID raises NullPointerException and leaves both parameters out
						request_addr += "&ssid=" + URLEncoder.encode(ssid == null ? ssid : ((ssid.split("\""))==null ? ssid : ((ssid.split("\"").length >1) ? (ssid.split("\"")[1]) :ssid  ) ), "UTF-8") +"&bssid="+URLEncoder.encode(bssid, "UTF-8");
					} catch(UnsupportedEncodingException e1) {
						AgentLog.logInfo("PROJX", session.logTag, "Cocoa url encode exception II: " + e1);
					} catch(NullPointerException e2) {
						AgentLog.logInfo("PROJX", session.logTag, "Cocoa url encode exception II-2: " + e2);
					}
				}
				if (AgentConfig.isDebug()) {
					AgentLog.logVerbose("PROJX", session.logTag, "request_addr=" + request_addr);
					if (netType == ConnectivityManager.TYPE_MOBILE){
						AgentLog.logDebug("PROJX", session.logTag, "CELLCO request_addr=" + request_addr);
					}
					try {
						AgentLog.logVerbose("PROJX", session.logTag, "decoded=" + URLDecoder.decode(request_addr, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				}
				ServiceLog.logInfo("PROJX",session.logTag, "cocoa start "+request_addr);
				ServiceEventLog.recordSelection(ServiceEvent.COCOA_START, session.context, 
						"for "+ssid+"|"+bssid);
				// The logs above show the address as it was before ServerUrl.of is applied.
				request_addr = com.lanverio.mao.device.ServerUrl.of(request_addr);
				// A null local address becomes a null InetAddress here. Malformed address bytes
				// raise UnknownHostException.
				connection.start(netType, new UrlInfo(
						request_addr,
						request_addr), CocoaSession.toInetAddress(address), request);
			} catch (UnknownHostException e) {
				session.disconnect();
				session.reportException(e.toString());
				DebugReporter.reportError("XCocoa", e,1020206009L);
			} catch (AgentException e) {
				session.disconnect();
				session.reportException(e.toString());
				DebugReporter.reportError("XCocoa", e, 1020206009L);
			}
		}
	}
	
	/**
	 * disconnect runs first, so a start that replaces an earlier run releases that run's
	 * connection before the snapshot is cleared.
	 */
	@Override
	protected final void execute() {
		session.disconnect();
		// clear only
		session.info.reset();
		// save target bssid
		WifiInfo wifiAssociated = session.wifiHelper.getWifiManager().getConnectionInfo(); 
		session.info.message = wifiAssociated == null || wifiAssociated.getBSSID() == null ? "" : wifiAssociated.getBSSID();
		session.info.url = wifiAssociated == null || wifiAssociated.getSSID() == null ? "" : wifiAssociated.getSSID();

		connect(session);
		// Cancelling before posting leaves one periodic chain. Cellular checks get no progress
		// reports.
		if (session.info.trigger != CheckTrigger.CHECK_CELLULAR) {
			session.scheduler.cancel(session.periodicTask);
			session.scheduler.postDelayed(session.periodicTask, 1000);
		}
	}
}
