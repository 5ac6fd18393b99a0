/*
 * Performs one policy request per run on the DeviceModelQuery worker. It POSTs device details with
 * the stored mode and type, sends the saved eTag as If-None-Match, and on a 200 hands the body to
 * parseResponse. A success or a 304 stops the worker. Any other outcome or exception schedules
 * another run one second later, up to five attempts in all, after which it clears the stored query
 * time and may report the failure.
 */
package com.lanverio.mao.agent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class QueryTask extends NamedRunnable {

	final DeviceModelQuery	owner;

	QueryTask(DeviceModelQuery task) {
		super();
		owner = task;
	}

	@Override
	protected final void execute() {

		HttpURLConnection connection = null;
		try {
			Logger.logDebug("PROJX", owner.tag,"query start" );

			URL postURL = new URL(com.lanverio.mao.device.ServerUrl.of("http://ifront.example/apis/v2/config/parameters?name=bbmode"));
			connection = (HttpURLConnection) postURL.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			// The saved eTag lets the server answer 304 when the policy is unchanged.
			String eTag = AgentPrefs.getTextB041();
			if (eTag != null && !eTag.isEmpty()) {
				AgentPrefs.setTextB041(eTag);
				connection.setRequestProperty("If-None-Match", eTag);
			}
			connection.setRequestProperty("Accept", "application/json");
			connection.setDoOutput(true);
			connection.setDoInput(true);

			JSONObject params = new JSONObject();
			params.put("brand", Build.BRAND);
			params.put("model", Build.MODEL);
			params.put("osType", "A");
			params.put("osVer", Build.VERSION.RELEASE);
			params.put("operator", DeviceInfo.getNetworkOperator());
			params.put("BBMode", BbPolicy.getMode());
			String BBType = "HIPRI";
			// Maps the stored type back to its name; any value outside the four listed constants
			// is sent as HIPRI.
			switch (BbPolicy.getStoredType()) {
			case ConnectivityManager.TYPE_MOBILE_DUN:
				BBType = "DUN";
				break;
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				BBType = "HIPRI";
				break;
			case ConnectivityManager.TYPE_MOBILE_MMS:
				BBType = "MMS";
				break;
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				BBType = "SUPL";
				break;
			default:
				break;
			}
			params.put("BBType", BBType);
			params.put("agentPackage",AgentConfig.getPackageName());

			OutputStream out = connection.getOutputStream();
			try {
				out.write(params.toString().getBytes());
				out.flush();
			} finally {
				out.close();
			}

			owner.responseCode = connection.getResponseCode();
			if (owner.responseCode == 200) {
				// The new eTag is stored before parsing, so it is kept even if parsing then fails.
				String eTagNow = connection.getHeaderField("eTag");
				if (eTagNow != null) {
					AgentPrefs.setTextB041(eTagNow);
				}
				boolean result = false;
				InputStream in = connection.getInputStream();
				try {
					result = owner.parseResponse(in);
				} finally {
					in.close();
				}
				if (result) {
					long now = System.currentTimeMillis();
					AgentPrefs.setTimeB042(now);
					owner.worker.stop();
					return;
				}
			}else if(owner.responseCode == 304 ){
				Logger.logError("PROJX",owner.tag,"not modified " );
				owner.worker.stop();
				return;
			}
		} catch (Exception e) {
			Logger.logWarning("PROJX", owner.tag, e.toString());
			owner.errorMsg = e.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// responseCode keeps the last value any attempt set, or 0 if none got a response. errorMsg
		// keeps the last error recorded since start.
		int reportResponseCode = owner.responseCode;
		String reportErrorMsg = owner.errorMsg;
		// Trace: the first failure makes retryCount 1 and reschedules after 1000 ms, and the fifth
		// makes it 5 and ends the cycle.
		owner.retryCount++;
		if (owner.retryCount < 5) {
			Logger.logInfo("PROJX", owner.tag,"retry query." + " errorMsg = " + reportErrorMsg + ", responseCode = " + reportResponseCode );
			owner.worker.cancel(owner.queryTask);
			owner.worker.schedule(owner.queryTask, 1000L);
		} else {
			owner.worker.cancel(owner.queryTask);
			owner.worker.stop();
			// Setting -1 makes the next start query again even on the same day.
			AgentPrefs.setTimeB042(-1L);
			Logger.logError("PROJX", owner.tag,"failed to query." + " errorMsg = " + reportErrorMsg + ", responseCode = " + reportResponseCode );
			// Only codes of 400 and above are reported, so a cycle whose attempts never got a
			// response (code 0) is only logged.
			if ( 400 <= reportResponseCode) {
				Context context = AgentConfig.getAppContext();
				ConnectivityManager connMgr = null;
				NetworkInfo activeNet = null;
				boolean connected = false;
				if (context != null) {
					connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connMgr != null) {
						activeNet = connMgr.getActiveNetworkInfo();
						connected = activeNet != null && activeNet.isAvailable();
					}
				}
				// only report the failure when a network is actually available
				if( connected ){
					DebugReporter.reportOnce("failed to query." + " errorMsg = " + reportErrorMsg + ", responseCode = " + reportResponseCode, false, 0, 1100000000L);
				}
			}
		}
	}
}
