/*
 * Turns player intents, agent status snapshots, battery broadcasts and connectivity changes into
 * usage reports. Play reports live in playReports under the key "<mediaType>_<timestamp>" taken
 * from the intent. onScreenOn creates them, onIntentUpdate and the static helpers that take an
 * AgentContext update them, and onScreenOff removes them. Every play send goes through
 * sendPlayReport, which uses the send type and the report's service mode to decide whether
 * dispatchReport fills the common fields and starts a new log period. X reports are kept apart in
 * xReports, reached through the key held in xSessionKey, and driven by event codes in
 * updateXSession. lastNetworkStates and networkSubtype carry the last seen network across calls,
 * so a network is only flagged again when its key changes.
 */
package com.lanverio.mao.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.webkit.URLUtil;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.agent.ans.db.NetworkRecord;
import com.lanverio.mao.agent.ans.policy.NetworkMode;
import com.lanverio.mao.agent.status.AgentContext;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.db.AgentDatabase;
import com.lanverio.mao.db.UsageDataAccess;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.MemoryStats;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.device.UrlUtil;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.network.NetCallback;
import com.lanverio.mao.network.NetListener;
import com.lanverio.mao.report.PlayEvent;
import com.lanverio.mao.report.PlayTimeReport;
import com.lanverio.mao.report.PlaybackListener;
import com.lanverio.mao.report.ReportHandle;
import com.lanverio.mao.report.ReportMarker;
import com.lanverio.mao.report.ReportPlay;
import com.lanverio.mao.report.ReportPlayAudio;
import com.lanverio.mao.report.ReportPlayLive;
import com.lanverio.mao.report.ReportPlayVod;
import com.lanverio.mao.report.ReportPlayX;
import com.lanverio.mao.report.SessionReporter;
import com.lanverio.mao.report.SessionReporter2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Distributes input intents to multiple report handles and reports their statistics.
 * Handles network, battery event.
 */
public final class Reporter implements PlaybackListener, ReportMarker, IntentHandler
{
	/**
	 * Both battery debug switches are read only in onBatteryChanged, and each one also needs
	 * AgentConfig.isDebug() to be true before it has any effect.
	 */
	private static boolean batteryLevelDebug = false;
	private static boolean batteryFileLog = false;

	/**
	 * The identity hash is written in hex so that log lines from separate Reporter instances can
	 * be told apart.
	 */
	final String logTag = "Reporter@" + Integer.toHexString(hashCode());

	// variables -------------------------------------------
	String xSessionKey = null;
	/**
	 * Play report key to ReportHandle. Keys are built as media type, "_", then the intent's
	 * AGENT_TIMESTAMP, for example "VIDEO_5000". The map is raw, so findPlayReport has to cast.
	 */
	HashMap playReports = new HashMap<>();
	/**
	 * X-session key of the form "X_<millis>" mapped to a report.Reporter. Only updateXSession adds
	 * entries.
	 */
	HashMap xReports = new HashMap<>();
	/**
	 * Subtype name of the mobile network last seen connected in updateNetworkState; it is passed
	 * to setNetworkLabel and stays null until such a network is seen.
	 */
	String networkSubtype;
	// resources --------------------------------------------
	private Context context;
	TaskScheduler taskRunner;
	NetListener netProvider;
	private ControllerProvider callbacks;

	// listeners ---------------------------------------------
	private NetCallback eventListener = new ConnectivityListener(this);

	// states ------------------------------------------------
	private String[] lastNetworkStates = new String[7];
	/**
	 * A value of -1 means no battery level has been seen yet, so the first event cannot count as a
	 * drop.
	 */
	private int lastBatteryLevel = -1;
	/**
	 * Zero until the first debug battery event. After that it holds the time of the most recent
	 * observed level drop.
	 */
	private long lastLevelChangeTime;

	// counters ----------------------------------------------
	private int batteryEventCount;

	// ---------------- initialize --------------

	public Reporter(Context context, TaskScheduler taskRunner, ControllerProvider callbacks)
	{
		this.context = context;
		this.taskRunner = taskRunner;
		this.callbacks = callbacks;
		// The field initializers have already created both maps; these lines replace them with new
		// empty maps before any use.
		playReports = new HashMap();
		xReports = new HashMap();
	}

	// ---------------- public methods --------------

	public static void onResume()
	{
	}

	/**
	 * Like onResume, onStop and onDestroy, this static hook holds no state and does nothing.
	 */
	public static void onStart()
	{
	}

	public static void onStop()
	{
	}

	/**
	 * netProvider stays null until this is called. Until then refreshNetwork, updateActiveNetworks
	 * and dispatchReport skip their network steps. A null argument throws at addCallback.
	 */
	public final void setNetworkProvider(NetListener network)
	{
		this.netProvider = network;
		this.netProvider.addCallback(eventListener);
	}

	public static void onDestroy()
	{
	}

	// ------------------ API related ---------------------------------------------------------------

	private String buildSessionId(Intent intent)
	{
		// The id is ANDROID_ID, "_", then the intent timestamp; an intent without the timestamp
		// extra gives "<id>_0".
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		long timestamp = intent.getLongExtra(Types.Extra.AGENT_TIMESTAMP.name(), 0L);
		String sessionId = deviceId + "_" + timestamp;
		return sessionId;
	}

	private ReportHandle findPlayReport(String key)
	{
		// Returns null when no report is stored under the key.
		return (ReportHandle) playReports.get(key);
	}

	private com.lanverio.mao.report.Reporter findXReport(String key)
	{
		return (com.lanverio.mao.report.Reporter) xReports.get(key);
	}

	/**
	 * Creates new report instance to track usage statistics.
	 */
	@Override
	public final void onScreenOn(Intent intent)
	{
		// A switch on a null enum throws NullPointerException, so the intent must carry
		// AGENT_MEDIA_TYPE.
		Types.MediaType mediaType = (Types.MediaType) intent.getSerializableExtra(Types.Extra.AGENT_MEDIA_TYPE.name());
		long stamp = intent.getLongExtra(Types.Extra.AGENT_TIMESTAMP.name(), 0L);
		// onIntentUpdate and onScreenOff rebuild this same key, so only intents with the same
		// media type and timestamp reach this report.
		String key = mediaType + "_" + stamp;
		switch(mediaType)
		{
			case VIDEO:
			case AUDIO:
			case DATA:
			case NONE:
				ReportHandle playHandle = createPlayReport(intent);
				playReports.put(key, playHandle);
				// Send type 1 opens the log period. sendPlayReport enables AAT and stamps the
				// start time, and it dispatches with reset only for service modes 2 and 3.
				sendPlayReport(playHandle, 1);
				break;

			// Any other media type gets no play report, so later updates for it find no handle.
			default:
		}
	}

	/**
	 * Updates report statistics in real time.
	 */
	@Override
	public final void onIntentUpdate(Intent intent)
	{
		Types.MediaType mediaType = (Types.MediaType) intent.getSerializableExtra(Types.Extra.AGENT_MEDIA_TYPE.name());
		long stamp = intent.getLongExtra(Types.Extra.AGENT_TIMESTAMP.name(), 0L);
		String key = mediaType + "_" + stamp;
		// Updates for a key with no live report, whether never created or already removed at
		// screen-off, are ignored.
		ReportHandle handle = findPlayReport(key);
		if(handle != null)
		{
			switch(mediaType)
			{
				case VIDEO:
				case AUDIO:
					// An intent carries either a player state or a user input text. Only the state
					// path changes report state and can send.
					if(intent.hasExtra(Types.Extra.AGENT_PLAYER_STATE.name()))
					{
						String sessionId = buildSessionId(intent);
						Types.AgentPlayerState state = (Types.AgentPlayerState) intent.getSerializableExtra(Types.Extra.AGENT_PLAYER_STATE.name());
						// Absent extras read as -1. setPlayerState then skips the duration step
						// (needs > 0) and the buffer step (needs >= 0).
						int progress = intent.getIntExtra(Types.Extra.AGENT_PLAYER_POSITION.name(), -1);
						int buffer = intent.getIntExtra(Types.Extra.AGENT_PLAYER_BUFFER.name(), -1);
						int duration = intent.getIntExtra(Types.Extra.AGENT_PLAYER_DURATION.name(), -1);
						int seekPosition = intent.getIntExtra(Types.Extra.AGENT_PLAYER_SEEK_POSITION.name(), -1);
						setPlayerState(handle, state, sessionId, progress, buffer, duration, seekPosition);
						// This works with onScreenOff, which sends type 0 for video and audio only
						// when Wi-Fi is not connected. On Wi-Fi the closing report is sent here at
						// DESTROYED; otherwise it is sent at screen-off.
						if(handle.isWifiConnected() && state == Types.AgentPlayerState.DESTROYED)
						{
							sendPlayReport(handle, 0);
						}
					}
					else
					{
						ReportPlay report = handle.getPlayReport();
						if(intent.hasExtra(Types.Extra.AGENT_USERINPUT.name()))
						{
							String text = intent.getStringExtra(Types.Extra.AGENT_USERINPUT.name());
							report.setPlayUserInput(text);
						}
					}
					break;

				case DATA:
				case NONE:
					ReportPlay report = handle.getPlayReport();
					// The download mode is tracked only while AAT is off and the report is a
					// PlayTimeReport. A missing mode extra is never read.
					if(report != null && !report.isAgentAatOnOff())
					{
						if(report instanceof PlayTimeReport)
						{
							PlayTimeReport timeReport = (PlayTimeReport) report;
							if(intent.hasExtra(Types.Extra.AGENT_DOWNLOAD_MODE.name()))
							{
								int mode = intent.getIntExtra(Types.Extra.AGENT_DOWNLOAD_MODE.name(), 0);
								setDownloadMode(handle, timeReport, mode);
							}
						}
					}
					break;

				default:
			}
		}
	}

	@Override
	public final void onScreenOff(Intent intent)
	{
		Types.MediaType mediaType = (Types.MediaType) intent.getSerializableExtra(Types.Extra.AGENT_MEDIA_TYPE.name());
		long stamp = intent.getLongExtra(Types.Extra.AGENT_TIMESTAMP.name(), 0L);
		String key = mediaType + "_" + stamp;
		ReportHandle handle = findPlayReport(key);
		if(handle != null)
		{
			switch(mediaType)
			{
				case VIDEO:
				case AUDIO:
				case DATA:
				case NONE:
					// The report is reset before the recording check, so this happens even for
					// handles that are no longer recording.
					handle.resetReport();
					if(handle.isRecording())
					{
						if((mediaType == Types.MediaType.DATA || mediaType == Types.MediaType.NONE) && handle.getPlayReport() instanceof PlayTimeReport)
						{
							PlayTimeReport timeReport = (PlayTimeReport) handle.getPlayReport();
							// The fields hold download figures set in updateTransferStats: buffer
							// time is the bytes received, start time is the file size and end time
							// is the range start. Example: a size of 1000 and a range start of 200
							// need at least 800 bytes to count as complete.
							boolean complete = timeReport.getBufferTime() >= timeReport.getStartTime() - timeReport.getEndTime();
							if(!complete)
							{
								Types.DownloadState downloadState = null;
								if(intent.hasExtra(Types.Extra.AGENT_DOWNLOAD_STATE.name()))
								{
									downloadState =
										(Types.DownloadState) intent.getSerializableExtra(Types.Extra.AGENT_DOWNLOAD_STATE.name());
								}
								Logger.logDebug("PROJX", logTag, "download stop downloadState = " + downloadState);

								// Type 3 is the default stop. Only a network pause (PAUSED_BYNET)
								// changes it, to 6.
								int sendType = 3;
								if(downloadState != null)
								{
									switch(downloadState)
									{
										case PAUSED_BYUSER:
											Logger.logDebug("PROJX", logTag, "download stop (user pause)");
											sendType = 3;
											break;
										case PAUSED_BYNET:
											Logger.logDebug("PROJX", logTag, "download stop (net pause)");
											sendType = 6;
											break;
										default:
											Logger.logDebug("PROJX", logTag, "download stop (unknown)");
											sendType = 3;
											break;
									}
								}
								else
								{
									Logger.logDebug("PROJX", logTag, "download stop (unknown)");
									sendType = 3;
								}
								sendPlayReport(handle, sendType);
							}
							else
							{
								if(AgentConfig.isDebug())
								{
									Logger.logDebug("PROJX", logTag, "download stop (complete)");
								}
								// A complete download closes with type 0, the same as a normal end
								// of playback.
								sendPlayReport(handle, 0);
							}
						}
						else if(!handle.isWifiConnected())
						{
							sendPlayReport(handle, 0);
						}
						handle.setScreenState(false);
					}
					// The entry is removed whether or not the handle was recording, so later
					// intents with this key are ignored.
					playReports.remove(key);
					break;

				default:
			}
		}
	}

	// ------------------ Broadcast related ---------------------------------------------------------------

	public final void onBatteryChanged(Intent intent)
	{
		String action = intent.getAction();
		// getAction() must not be null, or equals throws.
		if(action.equals(Intent.ACTION_BATTERY_CHANGED))
		{
			// health: unknown(1) good(2) overheat(3) dead(4) over_voltage(5) unspecified(6) cold(7)
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			// level: 0-100%
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// plugged: ac(1) usb(2)
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			// present: whether a battery is present
			boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
			// Scale is only copied into the message next to the raw level; no percentage is
			// computed.
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			// status: unknown(1), charging(2), discharging(3), notCharging(4), full(5)
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			// technology
			String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			// temperature: 10x
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			// voltage: mV
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

			// With a battery present, the message takes the form
			// plug/status/health/scale/level/technology/temperature/voltage, for example
			// "AC/CHARGING/GOOD/100/85/Li-ion/300/4200", where 300 means 30.0 degrees.
			String message = "no battery";
			if(present)
			{
				String planned = "";
				// A plug value that is neither AC nor USB, such as 0 when unplugged, leaves an
				// empty first field, so the message starts with "/".
				switch(plugged)
				{
					case BatteryManager.BATTERY_PLUGGED_AC:
						planned = "AC";
						break;

					case BatteryManager.BATTERY_PLUGGED_USB:
						planned = "USB";
						break;
				}
				message = planned + "/";

				// Status codes not matched below stay as their number in the text.
				String statusText = status + "";
				switch(status)
				{
					case BatteryManager.BATTERY_STATUS_CHARGING:
						statusText = "CHARGING";
						break;

					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						statusText = "DISCHARGING";
						break;

					case BatteryManager.BATTERY_STATUS_FULL:
						statusText = "FULL";
						break;

					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						statusText = "NOT_CHARGING";
						break;

					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						statusText = "UNKNOWN";
						break;
				}
				message += statusText + "/";

				String healthText = health + "";
				switch(health)
				{
					case BatteryManager.BATTERY_HEALTH_COLD:
						healthText = "COLD";
						break;

					case BatteryManager.BATTERY_HEALTH_DEAD:
						healthText = "DEAD";
						break;

					case BatteryManager.BATTERY_HEALTH_GOOD:
						healthText = "GOOD";
						break;

					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						healthText = "OVERHEAT";
						break;

					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						healthText = "OVER_VOLTAGE";
						break;

					case BatteryManager.BATTERY_HEALTH_UNKNOWN:
						healthText = "UNKNOWN";
						break;

					case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
						healthText = "UNSPECIFIED";
						break;
				}
				message += healthText + "/" + scale + "/" + level;
				message += "/" + technology + "/" + temperature + "/" + voltage;
			}
			// Stored whether or not a battery is present, so the last known text is always
			// replaced.
			SessionReporter.setBatteryInfo(message);

			if(batteryFileLog)
			{
				if(AgentConfig.isDebug())
				{
					File dir = context.getExternalFilesDir(null);
					if(dir != null)
					{
						try
						{
							String filePath = dir.getAbsolutePath() + File.separator + "battery.txt";
							// FileWriter opens in append mode, so each event adds one timestamped
							// line to battery.txt.
							BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, true));
							String time = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd kk:mm:ss");
							writer.write(time + " " + message);
							writer.newLine();
							writer.flush();
							writer.close();
						}
						catch(IOException e)
						{
						}
					}
				}
			}

			if(batteryLevelDebug)
			{
				if(AgentConfig.isDebug())
				{
					// "level" is the same key as BatteryManager.EXTRA_LEVEL, so this equals level
					// read above.
					int intLevel = intent.getIntExtra("level", 0);
					long now = System.currentTimeMillis();
					// Only drops are reported. Example: a previous level of 80 and a current level
					// of 79 produce a report with the time since the last drop, then reset that
					// time. A rise only updates lastBatteryLevel.
					if(lastBatteryLevel >= 0 && intLevel < lastBatteryLevel)
					{
						String report = "\nprev: " + DateUtil.formatDate(lastLevelChangeTime, "yyyy-MM-dd kk:mm:ss")
							+ " " + SessionReporter.getBatteryInfo();
						report += "\ncurr: " + DateUtil.formatDate(now, "yyyy-MM-dd kk:mm:ss") + " " + message;
						report += "\ndiff: " + DateUtil.formatDuration(now - lastLevelChangeTime);
						DebugReporter.report(report);
						lastLevelChangeTime = now;
					}
					// The first debug event sets the baseline time used by the next drop's diff.
					if(lastLevelChangeTime == 0)
					{
						lastLevelChangeTime = now;
					}
					lastBatteryLevel = intLevel;
				}
			}
			if(AgentConfig.isDebug())
			{
				// The post-increment makes events 0, 10, 20 and so on log memory, that is every
				// tenth battery event.
				if(batteryEventCount++ % 10 == 0)
				{
					try
					{
						MemoryStats stats = MemoryStats.create(context);
						ServiceLog.logDebug("PROJX", logTag, "memory: " + stats.summary);
					}
					catch(Throwable e)
					{
						Logger.logErrorTrace("PROJX", logTag, e);
					}
				}
			}
		}
	}

	// -------------- AgentContext related ---------------------------------------------------------------

	public final void setStatusReport(AgentContext agentStatus)
	{
		// Status is applied later on the taskRunner thread. The task receives this reporter and
		// the status snapshot unchanged.
		taskRunner.post(new ReportTask(this, "Reporter:setStatusReport", agentStatus));
	}

	// Helpers that copy agent status values into the reports.

	static void updateContentTitle(ReportHandle handle, AgentContext status)
	{
		// No null check on the report, unlike updateLocalFile, so the handle must already hold a
		// play report.
		ReportPlay play = handle.getPlayReport();
		if(status.hasValue(DataKey.CONTENT_TITLE))
		{
			play.setPlayTitle(status.getString(DataKey.CONTENT_TITLE));
		}
	}

	// event codes 10 and 200 open a new X session, 20 and 100 add to the current one
	static void updateXSession(Reporter reporter, AgentContext status)
	{
		if(status.hasValue(DataKey.X_SESSION_INFO_INT))
		{
			int eventCode = status.getInt(DataKey.X_SESSION_INFO_INT, -1);
			switch(eventCode)
			{
				case 10:
				case 200:
				{
					// Each opening code starts a new X report. The Wi-Fi fields are copied
					// straight away because they describe the network at the start.
					com.lanverio.mao.report.Reporter xReport = reporter.createXReport();
					xReport.getReport().setConfEventCode(eventCode);
					// The key is replaced with a new time-based one. The earlier report stays in
					// xReports but is no longer reached through xSessionKey.
					reporter.xSessionKey = "X_" + System.currentTimeMillis();
					reporter.xReports.put(reporter.xSessionKey, xReport);
					if(status.hasValue(DataKey.X_NETWORK_WIFI_CONNECTED_INT))
					{
						xReport.getReport().setNetIsWiFiConnected(status.getInt(DataKey.X_NETWORK_WIFI_CONNECTED_INT, -1));
					}
					if(status.hasValue(DataKey.X_NETWORK_WIFI_SSID_STRING))
					{
						xReport.getReport().setNetSSID(status.getString(DataKey.X_NETWORK_WIFI_SSID_STRING));
					}
					if(status.hasValue(DataKey.X_NETWORK_WIFI_BSSID_STRING))
					{
						xReport.getReport().setNetBSSID(status.getString(DataKey.X_NETWORK_WIFI_BSSID_STRING));
					}
					if(status.hasValue(DataKey.X_NETWORK_WIFI_PROXY_SECURITY_STRING))
					{
						xReport.getReport().setNetAuthAlgorithm(status.getString(DataKey.X_NETWORK_WIFI_PROXY_SECURITY_STRING));
					}
				}
				break;

				case 20:
				case 100:
				{
					// Before any opening code, xSessionKey is null. HashMap.get(null) then finds
					// nothing, so these updates are skipped.
					com.lanverio.mao.report.Reporter xReport = reporter.findXReport(reporter.xSessionKey);
					if(xReport == null)
					{
						break;
					}
					if(status.hasValue(DataKey.X_TOTAL_REQUEST_COUNT_INT))
					{
						xReport.getReport().setRqcnt(status.getInt(DataKey.X_TOTAL_REQUEST_COUNT_INT, 0));
					}
					if(status.hasValue(DataKey.X_MOBILE_REQUEST_COUNT_INT))
					{
						xReport.getReport().setRqcellcnt(status.getInt(DataKey.X_MOBILE_REQUEST_COUNT_INT, 0));
					}
					if(status.hasValue(DataKey.X_TOTAL_RESPONSE_COUNT_INT))
					{
						xReport.getReport().setRscnt(status.getInt(DataKey.X_TOTAL_RESPONSE_COUNT_INT, 0));
					}
					if(status.hasValue(DataKey.X_TOTAL_RESPONSE_CODE_STRING))
					{
						xReport.getReport().setRscode(status.getString(DataKey.X_TOTAL_RESPONSE_CODE_STRING));
					}
					if(status.hasValue(DataKey.X_WIFI_DOWNLOAD_BYTES_LONG))
					{
						xReport.getReport().setTrafficRswifibytes(status.getLong(DataKey.X_WIFI_DOWNLOAD_BYTES_LONG, 0L));
					}
					if(status.hasValue(DataKey.X_MOBILE_DOWNLOAD_BYTES_LONG))
					{
						xReport.getReport().setTrafficRscellbytes(status.getLong(DataKey.X_MOBILE_DOWNLOAD_BYTES_LONG, 0L));
					}
					if(status.hasValue(DataKey.X_WIFI_UPLOAD_BYTES_LONG))
					{
						xReport.getReport().setTrafficRqbytes(status.getLong(DataKey.X_WIFI_UPLOAD_BYTES_LONG, 0L));
					}
					if(status.hasValue(DataKey.X_MOBILE_UPLOAD_BYTES_LONG))
					{
						xReport.getReport().setTrafficRqcellbytes(status.getLong(DataKey.X_MOBILE_UPLOAD_BYTES_LONG, 0L));
					}
					if(status.hasValue(DataKey.X_TOTAL_UPLOAD_BYTES_LONG))
					{
						// If both the Wi-Fi and the total upload counts are present, the total is
						// set later and is the value kept in Rqbytes.
						xReport.getReport().setTrafficRqbytes(status.getLong(DataKey.X_TOTAL_UPLOAD_BYTES_LONG, 0L));
					}
					if(status.hasValue(DataKey.X_MOBILE_UPLOAD_BYTES_LONG))
					{
						xReport.getReport().setTrafficRqcellbytes(status.getLong(DataKey.X_MOBILE_UPLOAD_BYTES_LONG, 0L));
					}
					if(status.hasValue(DataKey.X_TOTAL_RESPONSE_AVERAGE_TIME_FLOAT))
					{
						xReport.getReport().setRsavg(status.getFloat(DataKey.X_TOTAL_RESPONSE_AVERAGE_TIME_FLOAT));
					}
					if(status.hasValue(DataKey.X_TOTAL_RESPONSE_HISTOGRAM_STRING))
					{
						xReport.getReport().setRshgram(status.getString(DataKey.X_TOTAL_RESPONSE_HISTOGRAM_STRING));
					}
					if(status.hasValue(DataKey.X_NETWORK_WIFI_CONNECTED_INT))
					{
						xReport.getReport().setNetIsWiFiConnected(status.getInt(DataKey.X_NETWORK_WIFI_CONNECTED_INT, -1));
					}
					if(status.hasValue(DataKey.X_NETWORK_WIFI_SSID_STRING))
					{
						xReport.getReport().setNetSSID(status.getString(DataKey.X_NETWORK_WIFI_SSID_STRING));
					}
					if(status.hasValue(DataKey.X_NETWORK_WIFI_BSSID_STRING))
					{
						xReport.getReport().setNetBSSID(status.getString(DataKey.X_NETWORK_WIFI_BSSID_STRING));
					}
					if(status.hasValue(DataKey.X_NETWORK_WIFI_PROXY_SECURITY_STRING))
					{
						xReport.getReport().setNetAuthAlgorithm(status.getString(DataKey.X_NETWORK_WIFI_PROXY_SECURITY_STRING));
					}
					if(status.hasValue(DataKey.X_BB_TRY_COUNT_INT))
					{
						xReport.getReport().setBbcnt(status.getInt(DataKey.X_BB_TRY_COUNT_INT, 0));
					}
					if(status.hasValue(DataKey.X_BB_REQUEST_COUNT_INT))
					{
						xReport.getReport().setBbrqcnt(status.getInt(DataKey.X_BB_REQUEST_COUNT_INT, 0));
					}
				}
				break;

				default:
					break;
			}
			// This lookup runs for every code, so for 10 or 200 it finds the report just created
			// and for other codes the current session's report.
			com.lanverio.mao.report.Reporter xReport = reporter.findXReport(reporter.xSessionKey);
			if(xReport == null)
			{
				return;
			}
			xReport.getReport().setConfEventCode(eventCode);
			System.currentTimeMillis();
			new ReportPlayX();
			// Only the four known codes send. Any other code only has its event code recorded on
			// the current report.
			switch(eventCode)
			{
				case 10:
				case 20:
				case 100:
				case 200:
					reporter.sendXReport(xReport, eventCode);
					break;

				default:
					break;
			}
		}
	}

	static void onNetworkChanged(Reporter reporter, ReportHandle handle, NetworkInfo info)
	{
		// Without force, a network whose key matches the last one stored in lastNetworkStates is
		// not flagged again.
		reporter.updateNetworkState(handle, info, false);
	}

	static void updateLimitCellApplied(Reporter reporter, ReportHandle handle, AgentContext status)
	{
		DataKey key = DataKey.LIMIT_CELL_APPLIED;
		if(status.hasValue(key))
		{
			boolean applied = status.getBoolean(key);
			ReportPlay play = handle.getPlayReport();
			// The flag is written and logged only when it changes, so repeated snapshots with the
			// same value leave no log lines.
			if(play.isLimitCellApplied() != applied)
			{
				Logger.logDebug("PROJX", reporter.logTag, "setLimitCellApplied: " + key + " " + applied);
				play.setLimitCellApplied(applied);
			}
		}
	}

	static ReportHandle findReportBySession(Reporter reporter, AgentContext status)
	{
		// Returns null when the status has no session id or no play report is stored under that
		// string.
		return status.hasValue(DataKey.SESSION_ID_STRING)
			? reporter.findPlayReport(status.getString(DataKey.SESSION_ID_STRING)) : null;
	}

	static void updateLocalFile(ReportHandle handle, AgentContext status)
	{
		ReportPlay play = handle.getPlayReport();
		if(play != null)
		{
			// A local file turns AAT off. That also stops onIntentUpdate tracking download modes
			// and onUpdate sending type 2.
			play.setAgentAatOnOff(false);
			play.setPlayHost("file");
			if(status.hasValue(DataKey.CONTENT_TITLE))
			{
				play.setPlayTitle(status.getString(DataKey.CONTENT_TITLE));
			}
		}
	}

	static void updateTransferStats(Reporter reporter, ReportHandle handle, AgentContext status)
	{
		ReportPlay play = handle.getPlayReport();
		if(status.hasValue(DataKey.FILE_SIZE_LONG))
		{
			// Service mode 1 is handled as ReportPlayVod and mode 4 as ReportPlayAudio. The size
			// is kept from the first positive value and not overwritten later.
			if(play.getPlayServiceMode() == 1)
			{
				if(((ReportPlayVod) play).getVodContentSize() <= 0L)
				{
					((ReportPlayVod) play).setVodContentSize(status.getLong(DataKey.FILE_SIZE_LONG, 0L));
				}
			}
			else if(play.getPlayServiceMode() == 4 && ((ReportPlayAudio) play).getAudContentSize() <= 0L)
			{
				((ReportPlayAudio) play).setAudContentSize(status.getLong(DataKey.FILE_SIZE_LONG, 0L));
			}
		}
		if(status.hasValue(DataKey.LIVE_PLAY_TIME_LONG))
		{
			// Milliseconds become whole seconds, so 12500 is stored as 12.
			play.setPlayPlayingTime(status.getLong(DataKey.LIVE_PLAY_TIME_LONG, 0L) / 1000L);
		}
		if(status.hasValue(DataKey.MOBILE_AVERAGE_RESPONSE_TIME_LONG))
		{
			play.setTrafficAgentMoAveLatency(status.getLong(DataKey.MOBILE_AVERAGE_RESPONSE_TIME_LONG, 0L));
		}
		if(status.hasValue(DataKey.MOBILE_AVERAGE_BANDWIDTH_DOUBLE))
		{
			play.setTrafficAgentMoAveBW(status.getDouble(DataKey.MOBILE_AVERAGE_BANDWIDTH_DOUBLE, 0.0));
		}
		if(status.hasValue(DataKey.MOBILE_TOTAL_DOWNLOAD_BYTES_LONG))
		{
			play.setTrafficAgentMoBytes(status.getLong(DataKey.MOBILE_TOTAL_DOWNLOAD_BYTES_LONG, 0L));
		}
		if(status.hasValue(DataKey.WIFI_AVERAGE_RESPONSE_TIME_LONG))
		{
			play.setTrafficAgentWFAveLatency(status.getLong(DataKey.WIFI_AVERAGE_RESPONSE_TIME_LONG, 0L));
		}
		if(status.hasValue(DataKey.WIFI_AVERAGE_BANDWIDTH_DOUBLE))
		{
			play.setTrafficAgentWFAveBW(status.getDouble(DataKey.WIFI_AVERAGE_BANDWIDTH_DOUBLE, 0.0));
		}
		if(status.hasValue(DataKey.WIFI_TOTAL_DOWNLOAD_BYTES_LONG))
		{
			play.setTrafficAgentWFBytes(status.getLong(DataKey.WIFI_TOTAL_DOWNLOAD_BYTES_LONG, 0L));
		}
		// Missing recent bandwidths read as 0.0, so throughputs are written on every call.
		handle.setThroughputs(status.getDouble(DataKey.MOBILE_RECENT_BANDWIDTH_DOUBLE, 0.0),
			status.getDouble(DataKey.WIFI_RECENT_BANDWIDTH_DOUBLE, 0.0));
		if(play instanceof PlayTimeReport)
		{
			PlayTimeReport timeReport = (PlayTimeReport) play;
			if(status.hasValue(DataKey.DOWN_RANGE_START_LONG))
			{
				// The time fields of PlayTimeReport are reused for download figures: the range
				// start goes into end time, the file size into start time, and the byte total into
				// buffer time. onScreenOff uses them for its completeness check.
				timeReport.setEndTime(status.getLong(DataKey.DOWN_RANGE_START_LONG, 0L));
			}
			if(status.hasValue(DataKey.DOWN_CONTENTID_LONG))
			{
				timeReport.setErrorTime(status.getLong(DataKey.DOWN_CONTENTID_LONG, -1L));
			}
			if(status.hasValue(DataKey.DOWN_STARTCODE_INT))
			{
				timeReport.setErrorCount(status.getInt(DataKey.DOWN_STARTCODE_INT, 0));
			}
			if(status.hasValue(DataKey.FILE_SIZE_LONG))
			{
				timeReport.setStartTime(status.getLong(DataKey.FILE_SIZE_LONG, 0L));
			}
			if(status.hasValue(DataKey.DOWN_ACTIVETIME_LONG))
			{
				long activeTime = status.getLong(DataKey.DOWN_ACTIVETIME_LONG, 0L);
				// Milliseconds become seconds; 0 stays 0.
				timeReport.setSeekTime(activeTime == 0L ? 0L : activeTime / 1000L);
			}
			// The sum uses the report's stored byte counts, which may be left over from an earlier
			// snapshot when this one lacks the keys.
			timeReport.setBufferTime(play.getTrafficAgentMoBytes() + play.getTrafficAgentWFBytes());
			if(status.hasValue(DataKey.DOWN_MODE_INT))
			{
				reporter.setDownloadMode(handle, timeReport, status.getInt(DataKey.DOWN_MODE_INT, 0));
			}
		}
	}

	static void updateLiveStats(Reporter reporter, ReportHandle handle, AgentContext status)
	{
		// Live fields are copied only while the status is running and the report is a
		// ReportPlayLive.
		if(status.isRunning() && handle.getPlayReport() instanceof ReportPlayLive)
		{
			ReportPlayLive live = (ReportPlayLive) handle.getPlayReport();
			// A live report still at mode 0 is moved to 2. PLAY_SERVICE_MODE below can override
			// that.
			if(live.getPlayServiceMode() == 0)
			{
				live.setPlayServiceMode(2);
			}
			if(status.hasValue(DataKey.LIVE_PLAYER_STATE_SERIALIZABLE))
			{
				Types.AgentPlayerState state = (Types.AgentPlayerState) status.getSerializable(DataKey.LIVE_PLAYER_STATE_SERIALIZABLE);
				switch(state)
				{
					case PREPARED:
					case BUFFERING_BEGIN:
					case BUFFERING_END:
					case CREATED:
					case PREPARING:
						// Only these five states are forwarded, with -1 for progress, buffer,
						// duration and seek. setPlayerState then leaves duration and buffer level
						// alone but still sets the exit code to -1.
						reporter.setPlayerState(handle, state, live.getPlaySessionId(), -1, -1, -1, -1);
						break;

					default:
						break;
				}
			}
			if(status.hasValue(DataKey.LIVE_RECEIVED_TS_COUNT_INT))
			{
				live.setLiveReceivedTSCount(status.getInt(DataKey.LIVE_RECEIVED_TS_COUNT_INT, 0));
			}
			if(status.hasValue(DataKey.LIVE_SKIPPED_TS_COUNT_INT))
			{
				live.setLiveSkippedTSCount(status.getInt(DataKey.LIVE_SKIPPED_TS_COUNT_INT, 0));
			}
			if(status.hasValue(DataKey.LIVE_USER_SKIPPED_TS_COUNT_INT))
			{
				live.setLiveUserSkippedTSCount(status.getInt(DataKey.LIVE_USER_SKIPPED_TS_COUNT_INT, 0));
			}
			if(status.hasValue(DataKey.LIVE_TIMEOUT_TS_COUNT_INT))
			{
				live.setLiveTimeoutTSCount(status.getInt(DataKey.LIVE_TIMEOUT_TS_COUNT_INT, 0));
			}
			if(status.hasValue(DataKey.LIVE_TARGET_DURATION_LONG))
			{
				live.setLiveTargetDuration(status.getLong(DataKey.LIVE_TARGET_DURATION_LONG, 0L));
			}
			if(status.hasValue(DataKey.LIVE_CURRENT_TS_BITRATE_DOUBLE))
			{
				live.setLiveCurrentTSBitrate(status.getDouble(DataKey.LIVE_CURRENT_TS_BITRATE_DOUBLE, 0.0));
			}
			if(status.hasValue(DataKey.LIVE_CURRENT_THROUGHPUT_DOUBLE))
			{
				live.setLiveCurrentThroughput(status.getDouble(DataKey.LIVE_CURRENT_THROUGHPUT_DOUBLE, 0.0));
			}
			if(status.hasValue(DataKey.LIVE_THROUGHPUT_DOUBLE))
			{
				live.setLiveThroughput(status.getDouble(DataKey.LIVE_THROUGHPUT_DOUBLE, 0.0));
			}
			if(status.hasValue(DataKey.LIVE_INIT_THROUGHPUT))
			{
				live.setLiveInitThroughput(status.getDouble(DataKey.LIVE_INIT_THROUGHPUT, 0.0));
			}
			if(status.hasValue(DataKey.HLS_ABR_MODE))
			{
				live.setAbrMode(status.getString(DataKey.HLS_ABR_MODE));
			}
			if(status.hasValue(DataKey.ABR_AUX_DATA))
			{
				live.setAbrAuxData(status.getString(DataKey.ABR_AUX_DATA));
			}
			if(status.hasValue(DataKey.ABR_MEASURE_T))
			{
				live.setAbrMeasureT(status.getInt(DataKey.ABR_MEASURE_T, 0));
			}
			if(status.hasValue(DataKey.PLAY_BITRATE_LIST))
			{
				live.setPlayBitrateList(status.getString(DataKey.PLAY_BITRATE_LIST));
			}
			if(status.hasValue(DataKey.ABR_REQUEST_BITRATE))
			{
				live.setReqBitrate(status.getDouble(DataKey.ABR_REQUEST_BITRATE, 0.0));
			}
			if(status.hasValue(DataKey.PLAYER_BUFFER_TIME))
			{
				live.setPlayAccBufferingTime(status.getInt(DataKey.PLAYER_BUFFER_TIME, 0));
			}
			if(status.hasValue(DataKey.LIVE_CONTENT_TITLE))
			{
				live.setLiveContentTitle(status.getString(DataKey.LIVE_CONTENT_TITLE));
			}
			if(status.hasValue(DataKey.PLAY_BUFFER_STATE))
			{
				live.setPlayPlayBufferState(status.getInt(DataKey.PLAY_BUFFER_STATE, 0));
			}
			if(status.hasValue(DataKey.PLAY_SERVICE_MODE))
			{
				live.setPlayServiceMode(status.getInt(DataKey.PLAY_SERVICE_MODE, 2));
			}
			if(status.hasValue(DataKey.PLAY_PREPARE_TIME))
			{
				live.setPlayPreparingTime(status.getDouble(DataKey.PLAY_PREPARE_TIME, 0.0));
			}
			if(status.hasValue(DataKey.LIVE_SEND_REPORT_BOOLEAN))
			{
				// A send happens whenever the boolean key is present, whatever its value. Report
				// types other than 9 and 10 are ignored.
				switch(status.getInt(DataKey.LIVE_REPORT_TYPE_INT, -1))
				{
					case 9:
						reporter.sendPlayReport(handle, 9);
						break;

					case 10:
						reporter.sendPlayReport(handle, 10);
						break;

					default:
						break;
				}
			}
		}
	}

	static void updateActiveNetworks(Reporter reporter, ReportHandle handle, AgentContext status)
	{
		// Index 0 in applyWifiState and isNetworkActive is mobile and index 1 is Wi-Fi. A missing
		// key or provider counts as inactive.
		boolean mobileActive;
		if(status.hasValue(DataKey.ACTIVE_MOBILE_BOOLEAN) && reporter.netProvider != null)
		{
			mobileActive = status.getBoolean(DataKey.ACTIVE_MOBILE_BOOLEAN);
			handle.applyWifiState(0, mobileActive, reporter.netProvider.getWifiManager());
		}
		else
		{
			mobileActive = false;
		}
		boolean wifiActive;
		if(status.hasValue(DataKey.ACTIVE_WIFI_BOOLEAN) && reporter.netProvider != null)
		{
			wifiActive = status.getBoolean(DataKey.ACTIVE_WIFI_BOOLEAN);
			handle.applyWifiState(1, wifiActive, reporter.netProvider.getWifiManager());
		}
		else
		{
			wifiActive = false;
		}
		// A report is sent only when the handle is not report-ready, at least one network is
		// active, and either flag differs from the state stored on the handle. Paused or buffering
		// handles send type 8; others send type 5.
		if(!handle.isReportReady()
			&& (handle.isNetworkActive(0) != mobileActive || handle.isNetworkActive(1) != wifiActive)
			&& (mobileActive || wifiActive))
		{
			switch(handle.getReportData())
			{
				case PAUSED:
				case BUFFERING_START:
					reporter.sendPlayReport(handle, 8);
					break;

				default:
					reporter.sendPlayReport(handle, 5);
					break;
			}
			Logger.logDebug("PROJX", reporter.logTag, "updateAATActiveNetwork mobile:" + mobileActive + " wifi:" + wifiActive + "(send)");
		}
		// The new state is committed after the comparison, so the next call compares against these
		// values.
		handle.commitNetworkState();
	}

	static void updateBbState(Reporter reporter, ReportHandle handle, AgentContext status)
	{
		// The boost mode is applied whenever present. The keys below form an else-if chain, so
		// only the first one present among start reason, stop reason, enabled and disabled is
		// applied per status.
		if(status.hasValue(DataKey.BOOST_MODE_INT))
		{
			int boostMode = status.getInt(DataKey.BOOST_MODE_INT, -1);
			handle.getPlayReport().setBbMode(boostMode);
		}
		if(status.hasValue(DataKey.BB_START_REASON_INT))
		{
			handle.setNetState(status.getInt(DataKey.BB_START_REASON_INT, -1));
		}
		else if(status.hasValue(DataKey.BB_STOP_REASON_INT))
		{
			handle.setNetworkLabel(status.getInt(DataKey.BB_STOP_REASON_INT, -1), reporter.networkSubtype);
		}
		else if(status.hasValue(DataKey.BB_ENABLED_BOOLEAN))
		{
			handle.setWifiAutoOn(status.getBoolean(DataKey.BB_ENABLED_BOOLEAN));
		}
		else if(status.hasValue(DataKey.BB_DISABLED_BOOLEAN))
		{
			handle.setAgentAllowed(status.getBoolean(DataKey.BB_DISABLED_BOOLEAN));
		}
	}

	// ------------------ Report ----------------------------------------------------------------------------------------

	private void sendXReport(com.lanverio.mao.report.Reporter xReport, int sendType)
	{
		if(AgentConfig.isDebug())
		{
			Logger.logDebug("PROJX", logTag, "sendReport type=" + sendType + " dispatch=" + true + " reset=" + true);
		}
		// All four known codes call report2 with the code. Any other code skips that call, but
		// updateCellId still runs.
		switch(sendType)
		{
			case 10:
			case 20:
			case 100:
				xReport.report2(sendType);
				break;

			case 200:
				xReport.report2(sendType);
				break;
		}

		xReport.updateCellId();
	}

	/*
	 * Used to update usage log.
	 */
	private void sendPlayReport(ReportHandle handle, int sendType)
	{
		// Only a recording handle sends. Otherwise the attempt is passed to DebugReporter and no
		// state changes.
		if(handle.isRecording())
		{
			long now = System.currentTimeMillis();
			ReportPlay report = handle.getPlayReport();
			int mode = report.getPlayServiceMode();
			Logger.logDebug("PROJX", logTag, "PLAY_SERVICE_MODE:" + mode + " " + sendType);
			switch(sendType)
			{
				// Type 0 closes the session. AAT is disabled, and a report is dispatched without
				// reset only when the handle has counted at least one network.
				case 0:
				{
					handle.setAatEnabled(false);
					if(handle.getNetworkCount() != 0)
					{
						handle.flushReport();
						if(handle.isPlaying())
						{
							handle.setNetworkLabel(5, networkSubtype);
						}
						dispatchReport(handle, report, sendType, now, true, false);
					}
				}
				break;

				// Type 1 opens the session and dispatches with reset only for modes 2 and 3. Mode
				// 5 instead stops the report.
				case 1:
				{
					handle.setAatEnabled(true);
					report.setAgentLogStartTime(now / 1000);
					handle.setProxyEnabled(false);
					if(mode == 2 || mode == 3)
					{
						dispatchReport(handle, report, sendType, now, false, true);
					}
					else if(mode == 5)
					{
						handle.stopReport();
					}
				}
				break;

				// Type 2 comes from onUpdate while AAT is on. It dispatches and resets in every
				// mode, starting a new log period.
				case 2:
				{
					handle.setAatEnabled(true);
					handle.setProxyEnabled(true);
					dispatchReport(handle, report, sendType, now, true, true);
				}
				break;

				// Type 3 marks a pause or stop. Modes 2 and 3 reset without dispatch; mode 5
				// labels a playing handle and both dispatches and resets.
				case 3:
				{
					handle.setAatEnabled(false);
					handle.flushReport();
					if(mode == 2 || mode == 3)
					{
						dispatchReport(handle, report, sendType, now, false, true);
					}
					else if(mode == 5)
					{
						if(handle.isPlaying())
						{
							handle.setNetworkLabel(5, networkSubtype);
						}
						dispatchReport(handle, report, sendType, now, true, true);
					}
				}
				break;

				case 4:
				{
					handle.setAatEnabled(true);
					handle.setProxyEnabled(false);
					if(mode == 2 || mode == 3)
					{
						dispatchReport(handle, report, sendType, now, false, true);
					}
				}
				break;

				// Type 12 acts only in mode 5, as a final dispatch without reset.
				case 12:
				{
					handle.setAatEnabled(false);
					if(mode == 5)
					{
						handle.flushReport();
						if(handle.isPlaying())
						{
							handle.setNetworkLabel(5, networkSubtype);
						}
						dispatchReport(handle, report, sendType, now, true, false);
					}
				}
				break;

				// The remaining types (5 to 11, 9 and 10 from live stats, 11 on download-mode
				// change) reset without dispatch in modes 2 and 3. In mode 5, type 6 dispatches
				// without reset, 5 and 8 do nothing, and other types reset without dispatch.
				default:
					if(mode == 2 || mode == 3)
					{
						dispatchReport(handle, report, sendType, now, false, true);
					}
					else if(mode == 5)
					{
						if(sendType == 6)
						{
							handle.flushReport();
							if(handle.isPlaying())
							{
								handle.setNetworkLabel(5, networkSubtype);
							}
							dispatchReport(handle, report, sendType, now, true, false);
						}
						else if(sendType != 5 && sendType != 8)
						{
							dispatchReport(handle, report, sendType, now, false, true);
						}
					}
					break;
			}
			// The send type is stored even when the switch dispatched nothing.
			handle.setServiceMode(sendType);
		}
		else
		{
			String message = "Reporter not working type=" + sendType;
			DebugReporter.report(message);
		}
	}

	// Fills the common report fields; with reset the report starts a new log period.
	private void dispatchReport(ReportHandle handle, ReportPlay report, int sendType, long now, boolean dispatch, boolean reset)
	{
		if(AgentConfig.isDebug())
		{
			Logger.logDebug("PROJX", logTag,
				"sendReport service=" + report.getPlayServiceMode() + " type=" + sendType + " working=" + handle.isRecording() + " dispatch=" +
					dispatch + " reset=" + reset);
		}
		UsageDataAccess database = AgentDatabase.getInstance();
		// A total of 0 means no cellular limit is set, so setLimitCell becomes false.
		long limitCellularTotal = database.getTotalUsage();
		long limitCellularUsed = database.getPlayedTimeTotal();
		report.setLimitCell(0 < limitCellularTotal);
		report.setLimitCellSetBytes(limitCellularTotal);
		report.setLimitCellUsedBytes(limitCellularUsed);
		report.setAgentLogEndTime(now / 1000);
		report.setAgentLogType(sendType);
		// Bit flags: 1 means the SIM is not ready, 2 airplane mode and 4 mobile data disabled.
		// Example: no SIM and airplane mode on with data enabled gives 3.
		int net = 0;
		if(!DeviceInfo.isSimReady())
		{
			net = 1;
		}
		if(DeviceInfo.isAirplaneModeOn())
		{
			net |= 2;
		}
		report.setNetCellState(!DeviceInfo.isMobileDataEnabled() ? net | 4 : net);
		if(netProvider != null)
		{
			// The Wi-Fi slot is marked active when Wi-Fi is available, otherwise the mobile slot;
			// the other slot is left as it was.
			if(netProvider.isAvailable(ConnectivityManager.TYPE_WIFI))
			{
				handle.applyWifiState(1, true, netProvider.getWifiManager());
			}
			else
			{
				handle.applyWifiState(0, true, netProvider.getWifiManager());
			}
		}
		handle.setAllowAns(dispatch);
		// A reset starts a new log period. It ends the play period, clears the limit-applied flag,
		// restamps the start time and forces a network refresh, so the current network is recorded
		// again even if unchanged.
		if(reset)
		{
			handle.notifyPlayEnded();
			report.setLimitCellApplied(false);
			report.setAgentLogStartTime(now / 1000);
			refreshNetwork(handle);
		}
	}

	private ReportHandle createPlayReport(Intent intent)
	{
		ReportHandle report = null;
		String url = null;
		try
		{
			// Any NullPointerException below, for example from a missing package info or media
			// type, is caught. The caller then gets null or a partly filled report.
			long now = System.currentTimeMillis();
			Types.MediaType mediaType = (Types.MediaType) intent.getSerializableExtra(Types.Extra.AGENT_MEDIA_TYPE.name());
			url = intent.getStringExtra(Types.Extra.AGENT_URL.name());
			PackageInfo packageInfo = intent.getParcelableExtra(Types.Extra.AGENT_PACKAGE_INFO.name());
			// Without the REDIRECT_AGENT extra the URL counts as verified.
			boolean verifiedUrl = intent.getBooleanExtra(Types.Extra.REDIRECT_AGENT.name(), true);
			report = SessionReporter.create(taskRunner, mediaType, UrlUtil.isM3u8Playlist(url),
				UrlUtil.isVodPlaylist(url), intent, this);
			report.setScreenState(true);
			report.setSessionTime(0L);
			report.startReport();
			ReportPlay play = report.getPlayReport();
			play.setConfUnixTime(now / 1000);
			play.setAgentLogStartTime(now / 1000);
			boolean autoAat = false;
			// AAT starts on only when config A008 is set, the URL is a network address other than
			// localhost, and it is verified. The same test decides the "MAO" host below.
			if(AgentPrefs.isConfigA008() && !isLocalUrl(url))
			{
				if(verifiedUrl)
				{
					autoAat = true;
				}
			}
			play.setAgentAatOnOff(autoAat);
			play.setAgentAnsOnOff(AgentPrefs.isConfigA005());
			String targetName = packageInfo.packageName;
			BbPolicy.isEnabled();
			NetworkMode modeType;
			// Mode C is chosen when the database has BB enabled for the target package, otherwise
			// mode B.
			if(AgentDatabase.getInstance().isBbEnabled(targetName))
			{
				modeType = NetworkMode.C;
			}
			else
			{
				modeType = NetworkMode.B;
			}
			play.setAgentMode(modeType.name());
			play.setAgentAnsMode("HP");
			play.setAgentAllowMobile(AgentDatabase.getInstance().isCellAllowed(packageInfo.packageName));
			play.setAgentAllowAns(!AgentPrefs.isConfigA200());
			play.setPlayApiVersion(AgentPrefs.getTextB015() + "/2.6.2");
			play.setPlayAppPackageName(AgentPrefs.getTextB014());
			play.setPlayPlayerPackageName(AgentPrefs.getTextB013());
			String sessionId = buildSessionId(intent);
			play.setPlaySessionId(sessionId);
			play.setBbMode(BbPolicy.getMode().ordinal());
			String origin;
			String host;
			String id;
			// For file URLs and absolute paths the id is the last path segment, so
			// "/sdcard/a/movie.mp4" gives "movie.mp4".
			if(url != null && (URLUtil.isFileUrl(url) || url.startsWith("/")))
			{
				origin = "file";
				String[] items = url.split("/");
				id = items[items.length - 1];
				host = "file";
			}
			else
			{
				if(url == null)
				{
					origin = "null";
					id = "null";
				}
				else
				{
					String[] items = UrlUtil.splitHostPort(url);
					// A null split result gives the literal origin "null". That lower-cased origin
					// becomes the key for picking how the guid is read.
					origin = items != null ? items[0] : "null";
					String guid = null;
					String key = origin != null ? origin.toLowerCase() : "null";
					// For some hosts the guid comes from a query parameter specific to that host,
					// read after fragment queries are joined in.
					if(key.contains("youtube") || key.contains("googlevideo"))
					{
						guid = UrlUtil.getMapValue(UrlUtil.parseQuery(UrlUtil.joinFragmentQueries(url)), "id");
					}
					else if(key.contains("daum"))
					{
						guid = UrlUtil.getMapValue(UrlUtil.parseQuery(UrlUtil.joinFragmentQueries(url)), "vid");
					}
					else if(key.contains("vimeo"))
					{
						guid = UrlUtil.getMapValue(UrlUtil.parseQuery(UrlUtil.joinFragmentQueries(url)), "clip_id");
					}
					else if(key.contains("nate"))
					{
						guid = UrlUtil.getMapValue(UrlUtil.parseQuery(UrlUtil.joinFragmentQueries(url)), "video_id");
					}
					else if(key.contains("lanverio"))
					{
						if(url != null)
						{
							String cut = UrlUtil.stripQuery(url);
							String[] parts = cut.split("/");
							// For this host the guid is the second-to-last path segment once the
							// query is stripped.
							guid = parts[parts.length - 2];
						}
					}
					else if(key.compareTo("genie") == 0)
					{
						if(url != null)
						{
							String[] parts = url.split("/");
							String cut = parts != null && parts.length > 0 ? parts[parts.length - 1] : "";
							guid = cut.trim();
						}
						else
						{
							guid = url;
						}
					}
					// Hosts with no rule, or with no matching parameter, fall back to the last
					// path segment with the query stripped.
					if(guid == null)
					{
						if(url != null)
						{
							String cut = UrlUtil.stripQuery(url);
							String[] parts = cut.split("/");
							guid = parts[parts.length - 1];
						}
					}
					// The id is the origin key, "@", then the escaped guid, or "NULL" when none
					// was found.
					id = key + "@" + (guid != null ? UrlUtil.escapeIllegalChars(guid) : "NULL");
				}
				boolean redirect = false;
				if(AgentPrefs.isConfigA008() && !isLocalUrl(url))
				{
					if(verifiedUrl)
					{
						redirect = true;
					}
				}
				if(redirect)
				{
					host = "MAO";
				}
				else
				{
					host = origin;
				}
			}
			play.setPlayHost(host);
			play.setPlayOrigin(origin);
			// The lower-cased media type is put in front, so a video gives "video_" followed by
			// the id above.
			id = mediaType.toString().toLowerCase() + "_" + id;
			play.setPlayContentId(id);
			// Forced, so the new report records the current network even when it matches one seen
			// before.
			refreshNetwork(report);
		}
		catch(NullPointerException e)
		{
			String userSetup = null;
			String message = "url:" + url + ", userSetup:" + userSetup;
			DebugReporter.reportErrorWithTag("Reporter", e, message, 1020200009L);
		}
		return report;
	}

	final com.lanverio.mao.report.Reporter createXReport()
	{
		com.lanverio.mao.report.Reporter report = null;
		try
		{
			long now = System.currentTimeMillis();
			Types.MediaType mediaType = Types.MediaType.DATAX;
			UrlUtil.isM3u8Playlist(null);
			UrlUtil.isVodPlaylist(null);
			report = SessionReporter2.create(mediaType, this);
			report.stop();
			ReportPlayX play = report.getReport();
			play.setConfUnixTime(now / 1000);
			String deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Unlike play reports, the X session id uses the current time, not an intent
			// timestamp.
			String sessionId = deviceId + "_" + System.currentTimeMillis();
			play.setConfSessionID(sessionId);
		}
		catch(NullPointerException e)
		{
			String userSetup = null;
			String message = "url:" + null + ", userSetup:" + userSetup;
			DebugReporter.reportErrorWithTag("Reporter", e, message, 1020200009L);
		}
		return report;
	}

	/**
	 * Updates statistics
	 */
	final void setPlayerState(ReportHandle handle, Types.AgentPlayerState state, String sessionId, int progress, int buffer, int duration,
		int seekPosition)
	{
		if(AgentConfig.isDebug())
		{
			Logger.logDebug("PROJX", logTag,
				"setPlayerState: " + state + " " + sessionId + " " + progress + " " + buffer + " " + duration);
		}
		// Only a recording handle changes. The first switch picks actions and a send type; the
		// second switch stores the state as a PlayEvent; the send comes last.
		if(handle.isRecording())
		{
			// decide report actions
			int sendType = -1;
			switch(state)
			{
				case PAUSED:
				{
					handle.resetReport();
					sendType = 3;
				}
				break;

				case STARTED:
				{
					handle.clearPending();
					ReportPlay report = handle.getPlayReport();
					if(report.getPlayServiceMode() != 2)
					{
						handle.stopReport();
					}
					// This reads the event stored by the previous call, because the second switch
					// has not run yet. That is how a start after a pause is detected and sent as
					// type 4.
					PlayEvent previousState = handle.getReportData();
					if(previousState == PlayEvent.PAUSED)
					{
						sendType = 4;
					}
				}
				break;

				case STOPPED:
				case DESTROYED:
				case ERROR:
				{
					handle.resetReport();
				}
				break;

				case PREPARED:
				{
					handle.startReport();
				}
				break;

				case BUFFERING_BEGIN:
				{
					handle.resetReport();
					sendType = 6;
				}
				break;

				case BUFFERING_END:
				{
					ReportPlay report = handle.getPlayReport();
					if(report.getPlayServiceMode() != 2)
					{
						handle.stopReport();
					}
					sendType = 7;
				}
				break;

				case SEEK:
				{
					boolean mobile = handle.isCellularAvailable();
					// A positive seek target allows mobile regardless of cellular availability.
					if(seekPosition > 0)
					{
						mobile = true;
					}
					handle.setAllowMobile(mobile);
					if(handle.isReportReady())
					{
						ReportPlay play = handle.getPlayReport();
						if(play.getPlayServiceMode() == 1)
						{
							ReportPlayVod vod = (ReportPlayVod) play;
							// A target beyond the current position counts as forward. Equal or
							// earlier counts as rewind.
							if(progress < seekPosition)
							{
								vod.setPlaySeekForwardCount(vod.getPlaySeekForwardCount() + 1);
							}
							else
							{
								vod.setPlaySeekRewindCount(vod.getPlaySeekRewindCount() + 1);
							}
						}
						else if(play.getPlayServiceMode() == 4)
						{
							ReportPlayAudio aud = (ReportPlayAudio) play;
							if(progress < seekPosition)
							{
								aud.setPlaySeekForwardCount(aud.getPlaySeekForwardCount() + 1);
							}
							else
							{
								aud.setPlaySeekRewindCount(aud.getPlaySeekRewindCount() + 1);
							}
						}
					}
					else
					{
						if(AgentConfig.isDebug())
						{
							Logger.logDebug("PROJX", logTag, "skip " + state);
						}
						// Returning here skips the state update, the exit code, duration, buffer
						// and any send.
						return;
					}
				}
				break;

				case SEEK_DONE:
				{
					if(!handle.isReportReady())
					{
						if(AgentConfig.isDebug())
						{
							Logger.logDebug("PROJX", logTag, "skip " + state);
						}
						return;
					}
					handle.setAllowMobile(false);
				}
				break;

				default:
					break;
			}

			// update states
			switch(state)
			{
				case PAUSED:
					handle.setReportData(PlayEvent.PAUSED);
					break;

				case BUFFERING_BEGIN:
					handle.setReportData(PlayEvent.BUFFERING_START);
					break;

				case BUFFERING_END:
					handle.setReportData(PlayEvent.BUFFERING_END);
					break;

				case CREATED:
					handle.setReportData(PlayEvent.CREATED);
					break;

				case DESTROYED:
					handle.setReportData(PlayEvent.DESTROYED);
					break;

				case ERROR:
					handle.setReportData(PlayEvent.ERROR);
					break;

				case PREPARED:
					handle.setReportData(PlayEvent.PREPARED);
					break;

				case PREPARING:
					handle.setReportData(PlayEvent.PREPARING);
					break;

				case STARTED:
					handle.setReportData(PlayEvent.PLAYING);
					break;

				case COMPLETED:
					handle.setReportData(PlayEvent.COMPLETED);
					break;

				case SEEK:
					handle.setReportData(PlayEvent.SEEK);
					break;

				case SEEK_DONE:
					handle.setReportData(PlayEvent.SEEK_DONE);
					break;

				default:
					break;
			}

			// set common values
			handle.setExitCode(progress);
			if(duration > 0)
			{
				if(handle.getElapsedTime() != duration)
				{
					Logger.logDebug("PROJX", logTag, "duration: " + handle.getElapsedTime() + "->" + duration);
					handle.setSessionTime((long) duration);
				}
				// content duration in seconds
				ReportPlay report = handle.getPlayReport();
				if(report.getPlayServiceMode() == 1)
				{
					ReportPlayVod vodReport = (ReportPlayVod) report;
					// Duration arrives in milliseconds and is stored in whole seconds, so 125000
					// gives 125.
					vodReport.setVodContentDuration(duration / 1000);
				}
				else if(report.getPlayServiceMode() == 4)
				{
					ReportPlayAudio audReport = (ReportPlayAudio) report;
					audReport.setAudContentDuration(duration / 1000);
				}
			}
			if(buffer >= 0)
			{
				// A buffer of 0 or more is passed to setWifiCutLevel; -1 means absent and is
				// skipped.
				handle.setWifiCutLevel(buffer);
			}
			if(sendType >= 0)
			{
				// Sending last means the report already carries this call's state, duration and
				// buffer values.
				sendPlayReport(handle, sendType);
			}
		}
	}

	private void setDownloadMode(ReportHandle handle, PlayTimeReport report, int mode)
	{
		// Mode 0 and unknown modes give "NR", 1 gives "WF" and 2 gives "BB". The label is stored
		// in the report's content id field.
		String value = "NR";
		switch(mode)
		{
			case 0:
				value = "NR";
				break;
			case 1:
				value = "WF";
				break;
			case 2:
				value = "BB";
				break;
			default:
				break;
		}

		// The first call only stores the label. A later change sends type 11 and labels a playing
		// handle unless the new mode is BB. Example: "WF" then mode 2 sends 11 with no label and
		// stores "BB".
		if(report.getContentId() != null && !value.equalsIgnoreCase(report.getContentId()))
		{
			if(handle.isPlaying())
			{
				if(mode != 2)
				{
					handle.setNetworkLabel(1, networkSubtype);
				}
			}
			sendPlayReport(handle, 11);
		}
		report.setContentId(value);
	}

	private void refreshNetwork(ReportHandle handle)
	{
		if(netProvider != null)
		{
			// Forced, so the active network is flagged even when its key equals the last stored
			// one.
			NetworkInfo info = netProvider.getConnectivityManager().getActiveNetworkInfo();
			updateNetworkState(handle, info, true);
		}
	}

	private void updateNetworkState(ReportHandle handle, NetworkInfo info, boolean force)
	{
		if(info != null)
		{
			int type = info.getType();
			String typeName = info.getTypeName();
			String subtypeName = info.getSubtypeName();
			boolean connected = info.isConnected();
			// Connectivity type constants 0 to 6 cover the mobile variants, Wi-Fi and WiMAX, and
			// all fit the seven slots of lastNetworkStates.
			if(handle.isRecording() && type >= 0 && netProvider != null)
			{
				switch(type)
				{
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
					case ConnectivityManager.TYPE_MOBILE_MMS:
					case ConnectivityManager.TYPE_MOBILE_SUPL:
					case ConnectivityManager.TYPE_WIMAX:
					{
						if(connected)
						{
							String cellTag = DeviceInfo.getCdmaOrGsmCellInfo();
							// A mobile key is type name, subtype name and cell info joined by "|".
							// The network is flagged again only when that key changes or force is
							// set.
							String key = typeName + "|" + subtypeName + "|";
							key += cellTag;
							this.networkSubtype = subtypeName;
							if(force || lastNetworkStates[type] == null || !lastNetworkStates[type].equals(key))
							{
								handle.setNamedFlag(key, connected);
								lastNetworkStates[type] = key;
							}
						}
						else
						{
							// On disconnect the previous key is flagged false and the slot keeps
							// only the type name, so the next connection always differs and is
							// flagged.
							handle.setNamedFlag(lastNetworkStates[type], connected);
							lastNetworkStates[type] = "" + typeName;
						}
					}
					break;

					case ConnectivityManager.TYPE_WIFI:
					{
						if(connected)
						{
							WifiInfo wifiInfo = netProvider.getWifiManager().getConnectionInfo();
							String ssid = NetworkRecord.extractSsid(wifiInfo.getSSID());
							int ip = wifiInfo.getIpAddress();
							// Wi-Fi is recorded only with a known SSID and a non-zero IP.
							// Otherwise the connection is not flagged.
							if(ssid != null && ip != 0)
							{
								String mac = wifiInfo.getBSSID();
								byte[] byteAddr = StringUtil.intToBytes(ip);
								String dottedAddr = StringUtil.toDottedAddress(byteAddr);
								// The Wi-Fi key joins type, subtype, SSID, BSSID and dotted IP
								// with "|". A change of access point or address therefore counts
								// as a new network.
								String key = typeName + "|" + subtypeName;
								key += "|" + ssid;
								key += "|" + mac;
								key += "|" + dottedAddr;
								if(force || lastNetworkStates[type] == null || !lastNetworkStates[type].equals(key))
								{
									handle.setNamedFlag(key, connected);
									lastNetworkStates[type] = key;
								}
							}
						}
						else
						{
							handle.setNamedFlag(lastNetworkStates[type], connected);
							lastNetworkStates[type] = "" + typeName;
						}
					}
					break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Determines a URL is a local address.
	 *
	 * @param url
	 * @return    true for null, non-network and loopback URLs
	 */
	private static boolean isLocalUrl(String url)
	{
		boolean local = false;
		if(url == null)
		{
			local = true;
		}
		else if(!URLUtil.isNetworkUrl(url))
		{
			local = true; // file, data, about
		}
		else if(url.startsWith("http://localhost") || url.startsWith("http://127.0.0.1"))
		{
			local = true;
		}
		return local;
	}

	// ================ Long Play Report ==========================================================

	@Override
	public final void onReset()
	{
	}

	@Override
	public final void onUpdate(ReportHandle report)
	{
		ReportPlay sourceReport = report.getPlayReport();
		if(sourceReport != null)
		{
			// Only reports with AAT on send type 2, which dispatches and starts a new log period
			// in every service mode.
			if(sourceReport.isAgentAatOnOff())
			{
				sendPlayReport(report, 2);
			}
		}
	}
}
