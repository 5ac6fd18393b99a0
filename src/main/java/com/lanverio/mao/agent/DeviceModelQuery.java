/*
 * Fetches the per-model policy from a server and stores it through AgentPrefs, skipping the query
 * when the last recorded success falls on the same day. start decides whether to query; if so, it
 * creates the worker and schedules queryTask. QueryTask performs the HTTP exchange and calls
 * parseResponse, reading and writing the retryCount, errorMsg, responseCode and worker fields held
 * here. start must set worker before queryTask runs, because QueryTask stops and reschedules
 * through it.
 */
package com.lanverio.mao.agent;

import android.net.ConnectivityManager;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.device.AesCipher;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceModelQuery {

	/**
	 * The hex identity hash tells log lines from separate instances apart.
	 */
	final String	tag			= "QueryDeviceModelPolicy@" + Integer.toHexString(hashCode());
	TaskScheduler	worker;
	/**
	 * Counts failed attempts; QueryTask gives up when the count reaches 5.
	 */
	int				retryCount	= 0;
	private int		lastType	= -1;
	String			errorMsg	= null;
	int				responseCode = 0;

	NamedRunnable queryTask = new QueryTask(this);

	public final void start() {
		// Resetting here gives a reused instance a full retry cycle.
		retryCount = 0;
		errorMsg = null;
		responseCode = 0;
		long now = System.currentTimeMillis();
		long lastTime = AgentPrefs.getTimeB042();
		// getTimeB042 is -1 when no success is recorded or the last cycle failed, which forces a
		// query.
		if (lastTime != -1 && DateUtil.isDifferentDay(now, lastTime) == false) {
			Logger.logDebug("PROJX", tag, "query later..");
		} else {
			// Each started query gets its own TaskScheduler, and the task first runs after 100 ms.
			worker = new TaskScheduler(ThreadType.WORK, "QueryDeviceModelPolicy");
			worker.start();
			worker.schedule(queryTask, 100L);
		}
	}

	final boolean parseResponse(InputStream in) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
		NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// readLine drops line breaks, so the text passed to decrypt is all lines joined together.
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		String decryptedData = AesCipher.decrypt(sb.toString());
		reader.close();

		try {
			String response = decryptedData;
			JSONObject jheader = new JSONObject(response);
			Integer code = jheader.getInt("code");
			String version = jheader.getString("version");
			if (code == 200) {

				JSONObject jresult = jheader.getJSONObject("result");
				if (jresult != null) {
					String mode = (String) jresult.get("BBMode");
					String type = (String) jresult.get("BBType");
					// An unknown mode falls back to the device default through parseMode. An
					// unknown BBType keeps getApnType()'s value, so "SUPL" gives TYPE_MOBILE_SUPL
					// but "xyz" gives MMS or HIPRI.
					BbMode bbmode = BbPolicy.parseMode(mode);
					int apntype = BbPolicy.getApnType();
					if (type.equalsIgnoreCase("DUN")) {
						apntype = ConnectivityManager.TYPE_MOBILE_DUN;
					} else if (type.equalsIgnoreCase("HIPRI")) {
						apntype = ConnectivityManager.TYPE_MOBILE_HIPRI;
					} else if (type.equalsIgnoreCase("MMS")) {
						apntype = ConnectivityManager.TYPE_MOBILE_MMS;
					} else if (type.equalsIgnoreCase("SUPL")) {
						apntype = ConnectivityManager.TYPE_MOBILE_SUPL;
					}
					lastType = apntype;
					Logger.logDebug("PROJX", tag, "result : " + bbmode.name() + ", " + type + ", " + version);

					if( AgentConfig.isDebug() ){
						final int curType = BbPolicy.getStoredType();
						// These reads must come before the writes below, since they return the
						// stored values this reply is about to overwrite.
						final BbMode curMode = BbPolicy.getMode();
						if( lastType != curType || bbmode != curMode){
							StringBuilder changeLog = new StringBuilder();
							changeLog.append("policy is changed : ");
							changeLog.append(curMode.name());
							changeLog.append(" -> ");
							changeLog.append(bbmode.name());
							changeLog.append(" ");
							changeLog.append(curType);
							changeLog.append(" -> ");
							changeLog.append(lastType);
							Logger.logDebug("PROJX", tag,changeLog.toString());
							DebugReporter.reportOnce(changeLog.toString(), false, 0, 1100000000L);
						}
					}

					// True is returned only after both values are saved; QueryTask then records
					// the query time.
					AgentPrefs.setCodeB051(lastType);
					AgentPrefs.setModeB050(bbmode.name());
					if( AgentConfig.isDebug() ){
						Logger.logDebug("PROJX", tag, "DeviceModelPolicy : " + BbPolicy.getMode().name() + " " + BbPolicy.getStoredType());
					}
					return true;
				}

			} else {
				// A non-200 code leaves the stored policy untouched and keeps the server message
				// for the retry log.
				errorMsg = jheader.getString("msg");
			}
		} catch (JSONException e) {
			Logger.logWarning("PROJX", tag, e.toString());
			errorMsg = e.toString();
		}

		return false;
	}
}
