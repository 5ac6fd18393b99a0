/*
 * Builds the metrics report for one playback or download session. The constructor picks a
 * ReportPlay subclass from the media type and live flag, and a separate ReportBB for BB records.
 * Player events come in through setReportData, and buffer, throughput, connectivity and traffic
 * values come in through the setters, which fill the report's counters, lists and strings. Four
 * tasks share one TaskScheduler: ProgressTask, PlayTimeTask, HeartbeatTask and NotifyTask.
 * setAllowAns finalizes the play report and queues a serialized copy with AnalyticsReporter.
 * setNetState opens a BB record, which setNetworkLabel closes and may send. Battery state is
 * static, so every instance shares it.
 */
package com.lanverio.mao.report;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.agent.ans.db.NetworkRecord;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.StringUtil;
import com.lanverio.mao.device.TrafficMonitor;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public final class SessionReporter implements ReportHandle {

	/**
	 * The identity hash in the tag tells instances apart in the logs.
	 */
	final String tag = "SessionReporter@" + Integer.toHexString(hashCode());
	/**
	 * Set by setProxyEnabled and cleared by flushReport, so flushReport takes its final traffic
	 * sample only once per traffic session.
	 */
	private boolean sessionTrafficActive;
	private TrafficMonitor trafficStats = new TrafficMonitor();
	/**
	 * Counts updateTraffic calls since the last setProxyEnabled; only the first 18 calls append
	 * receive deltas to the report.
	 */
	int trafficUpdateCount;
	/**
	 * Reset by notifyPlayEnded; setThroughputs keeps every 30th sample up to the 600th, so at most
	 * 20 samples reach the report.
	 */
	private int throughputSampleCount = 0;
	/**
	 * Stays null until the constructor's setReportData(CREATED); setAllowAns relies on it being
	 * set.
	 */
	PlayEvent playState;
	/**
	 * Independent of the report's play service mode; only setServiceMode writes it and
	 * getNetworkCount returns it.
	 */
	private int serviceMode;
	ReportPlay report;

	private boolean hasDisconnectMark;
	private boolean hasEstablishedMark;

	/**
	 * Volatile, so a write by setScreenState is seen by isRecording on another thread.
	 */
	private volatile boolean screenOn;
	private long preparingStartTime;
	private long preparedTime;
	/**
	 * Holds the prepare duration in milliseconds; setReportData divides it by 1000 when storing it
	 * in the report.
	 */
	private double preparingTimeSec;
	/**
	 * Updated by setWifiCutLevel, then copied into buffering event entries and into the report at
	 * prepared time and at the end.
	 */
	private int bufferPercent;

	/**
	 * Zero means no open buffering interval; accumulateBuffering adds time only while this is
	 * positive.
	 */
	private long bufferingStartTime;
	private long accBufferingTime;
	private long maxBufferingTime;
	/**
	 * Static, so the latest battery string is shared by every session instance.
	 */
	private static String batteryInfo = "";
	/**
	 * The last battery summary logged, kept so the debug log only fires when the summary changes.
	 */
	private static String batteryInfoCache = "";
	/**
	 * Battery value at the start of the current reporting interval; setAllowAns writes
	 * "previous|current" and then advances it.
	 */
	private static String previousBatteryInfo = "";
	boolean buffering = false;

	private long sessionTime;
	/**
	 * Gates onCheckBuffering and decides whether setExitCode may overwrite the current position.
	 */
	boolean bufferCheckEnabled = false;

	/**
	 * Created fresh by setNetState for each BB record and set to null by setNetworkLabel once the
	 * record is written.
	 */
	TrafficMonitor bbStats;

	private ReportBB bbReport;
	private boolean downloadApp = false;
	PlaybackListener playerListener;
	/**
	 * True between setNetState and setNetworkLabel; setNetworkLabel does nothing while it is
	 * false, and isPlaying returns it.
	 */
	private boolean bbRunning = false;
	private long bbStartTime;
	private long bbStopTime;
	private int bbStartCode;
	private int bbStopCode;
	private boolean agentAllowed = true;
	private String sessionTag = null;
	private long establishedTime;
	private long disconnectTime;
	private boolean cellularAvailable;
	/**
	 * Set by setAllowMobile; while it and bufferCheckEnabled are both true, setExitCode leaves
	 * currentPosition alone.
	 */
	boolean reportReady;
	private int agentLogCount;

	/**
	 * -1 marks an unknown position; onCheckBuffering skips the comparison when either position is
	 * -1.
	 */
	int currentPosition = -1;
	int previousPosition = -1;
	long playedTimeStart;
	long lastPlayedTime;

	/**
	 * Shared scheduler for the BB, played time, traffic and report tasks; each method cancels its
	 * own task before rescheduling it.
	 */
	TaskScheduler timer;
	NamedRunnable bbTask = new ProgressTask(this, tag + ":BB");
	private NamedRunnable playedTimeTask = new PlayTimeTask(this, "SessionReporter:PlayedTime");
	/**
	 * The last "connected" entry written by setNamedFlag, used to skip a repeated connect entry.
	 */
	private String lastConnectivityEntry = "";

	private int seekCount;

	// Used for tracking network state
	private boolean[] networkActive = new boolean[2];
	// The state as of the last commitNetworkState, which isNetworkActive reports.
	private boolean[] committedNetworkActive = new boolean[2];

	// Log category
	private static final String logTag = "PROJX";

	/**
	 * First scheduled ten seconds after setProxyEnabled.
	 */
	NamedRunnable trafficTask = new HeartbeatTask(this, "SessionReporter:Traffic");
	/**
	 * Scheduled ten minutes out by setAatEnabled(true).
	 */
	private NamedRunnable reportTask = new NotifyTask(this, "SessionReporter:Report");

	/**
	 * Compares the current and previous positions and reports buffering
	 * start or end when the position has advanced by less than 100.
	 */
	static void onCheckBuffering(SessionReporter reporter) {
		// When the check is disabled, nothing changes, not even previousPosition.
		if (reporter.bufferCheckEnabled) {
			int current = reporter.currentPosition;
			// Example: previous 5000 and current 5050 give a diff of 50, which is under 100, so
			// buffering starts if it has not already.
			int diff = current - reporter.previousPosition;
			Logger.logDebug(logTag, reporter.tag, "onCheckBuffering : " + reporter.previousPosition + "," + current
					+ "," + diff + "," + reporter.playState.name());
			// No comparison while either position is unknown, or while seeking or paused, because
			// the position is not expected to advance then; previousPosition is still updated
			// below.
			if (reporter.previousPosition != -1 && current != -1 && reporter.playState != PlayEvent.SEEK
					&& reporter.playState != PlayEvent.PAUSED) {
				// A negative diff, where the position moved backwards, also counts as a stall.
				if (diff < 100L) {
					if (!reporter.buffering) {
						Logger.logDebug(logTag, reporter.tag, "onCheckBuffering : BUFFERING_START ");
						reporter.setReportData(PlayEvent.BUFFERING_START);
						PlaybackListener listener = reporter.playerListener;
					}
				} else if (reporter.buffering) {
					Logger.logDebug(logTag, reporter.tag, "onCheckBuffering : BUFFERING_END ");
					reporter.setReportData(PlayEvent.BUFFERING_END);
					PlaybackListener listener = reporter.playerListener;
				}
			}
			// Advancing the baseline on every check makes each diff measure only the progress
			// since the previous check.
			reporter.previousPosition = current;
		}
	}

	/**
	 * Creates a new playback session reporter.
	 * 
	 * @param timer
	 *            the scheduler
	 * @param type
	 *            the media type
	 * @param live
	 *            true for live, false for vod
	 * @param extra
	 *            mode
	 * @param listener
	 *            playback listener
	 * @return reporting interface
	 */
	public static ReportHandle create(TaskScheduler timer, Types.MediaType type,
			boolean live, boolean extra, Intent intent,
			PlaybackListener listener) {
		return new SessionReporter(timer, type, live, extra, intent, listener);
	}

	@SuppressWarnings("incomplete-switch")
	private SessionReporter(TaskScheduler timer, Types.MediaType type, boolean live,
			boolean extra, Intent intent, PlaybackListener listener) {
		// Service modes set here: video VOD 1, live 2, live with extra 3, audio VOD 4, DATA or
		// NONE 5. Live audio uses the same live report class as live video. Debug configuration
		// swaps in the debug report variants.
		switch (type) {
		case VIDEO:
			if (live) {
				report = AgentConfig.isDebug() ? new ReportPlayLiveDebug()
						: new ReportPlayLive();
				if (extra) {
					report.setPlayServiceMode(3);
				} else {
					report.setPlayServiceMode(2);
				}
			} else {
				report = AgentConfig.isDebug() ? new ReportPlayVodDebug()
						: new ReportPlayVod();
				report.setPlayServiceMode(1);
			}
			break;
		case AUDIO:
			if (live) {
				report = AgentConfig.isDebug() ? new ReportPlayLiveDebug()
						: new ReportPlayLive();
				if (extra) {
					report.setPlayServiceMode(3);
				} else {
					report.setPlayServiceMode(2);
				}
			} else {
				report = AgentConfig.isDebug() ? new ReportPlayAudioDebug()
						: new ReportPlayAudio();
				report.setPlayServiceMode(4);
			}
			break;
		case DATA:
		case NONE:
			report = AgentConfig.isDebug() ? new FinalPlayReport()
					: new PlayTimeReport();
			report.setPlayServiceMode(5);
			
			// Applied only when the non-debug PlayTimeReport was chosen. download_mode 1 gives
			// "WF", 2 gives "BB", and 0 or any other value gives "NR".
			if ((intent.hasExtra("download_mode") && (report instanceof PlayTimeReport))) {
				String mContentId = "NR";
                switch (((int) intent.getIntExtra("download_mode", 0))) {
                    case 0:
                        mContentId = "NR";
                        break;
                    case 1:
                        mContentId = "WF";
                        break;
                    case 2:
                        mContentId = "BB";
                        break;
                    default:
                        mContentId = "NR";
                        break;
                }
                ((PlayTimeReport)this.report).setContentId(mContentId);
			}
			
			if ((intent.hasExtra("download_cid") && (report instanceof PlayTimeReport))) {
				// The value of -1 is used only if the extra exists but does not hold a long.
				long errorTime = intent.getLongExtra("download_cid", -1);
				((PlayTimeReport)this.report).setErrorTime(errorTime);
			}
			break;
		}
		this.bbReport = new ReportBB();
		// Takes a battery snapshot so the first report's battery field covers the time since this
		// session was created.
		previousBatteryInfo = batteryInfo;
		this.timer = timer;
		this.sessionTime = 0;
		this.playerListener = listener;

		this.agentAllowed = true;

		PackageInfo packageInfo = intent
				.getParcelableExtra(Types.Extra.AGENT_PACKAGE_INFO.name());
		// True only for one specific package name with play service mode 2; isWifiConnected
		// returns this flag.
		this.downloadApp = packageInfo != null && packageInfo.packageName != null
				&& packageInfo.packageName.equals("com.imbc.downloadapp")
				&& report.getPlayServiceMode() == 2;
		this.cellularAvailable = false;
		this.reportReady = false;
		this.bbRunning = false;

		// A missing timestamp extra gives 0, so sessionTag becomes the media type's string form
		// followed by "_0".
		long ts = intent.getLongExtra(Types.Extra.AGENT_TIMESTAMP.name(), 0);
		sessionTag = type + "_" + ts;

		report.setConfReportVersion("v2.8");
		report.setConfAgentVersion(AgentConfig.getUserAgentWithPackage());
		report.setConfOperator(DeviceInfo.getNetworkOperator());

		// Normalizes the line number to international form (+82 for a leading 0)
		String lineNo = DeviceInfo.getLine1Number();
		// Example: "010-1234" becomes "+8210-1234", and "8210-1234" becomes "+8210-1234". A null
		// or empty number is passed through unchanged.
		if (lineNo != null && lineNo.length() > 0) {
			lineNo = lineNo.trim();
			if (!lineNo.startsWith("+")) {
				if (lineNo.startsWith("0")) {
					lineNo = "+82" + lineNo.substring(1);
				} else {
					lineNo = "+" + lineNo;
				}
			}
		}
		report.setConfPhoneNumber(lineNo); 

		report.setPlayUserInput("NONE");
		// Must run after report is assigned. It clears the traffic fields and reads the cell
		// location; CREATED then sets playState and starts the preparing clock.
		notifyPlayEnded();
		setReportData(PlayEvent.CREATED);
	}

	public static String getBatteryInfo() {
		return batteryInfo;
	}

	/**
	 * Sets latest battery information for remaining percent and power state.
	 * 
	 * @param battery
	 *            the description
	 */
	public static void setBatteryInfo(String battery) {
		// Assigns only when the value differs; getBatteryInfo and later reports read this shared
		// value.
		if (!batteryInfo.equals(battery)) {
			batteryInfo = battery;
		}

		if (AgentConfig.isDebug()) {
			// Logs only the first five "/"-separated fields when they change
			String summary = battery;
			if (battery != null) {
				String[] field = battery.split("/");
				if (field.length > 0) {
					summary = "";
					for (int i = 0; i < field.length && i < 5; ++i) {
						summary += field[i] + "/";
					}
				}
			}
			if (!batteryInfoCache.equals(summary)) {
				ServiceLog.logDebug(logTag, "SessionReporter", "battery: " + summary);
				batteryInfoCache = summary;
			}
		}
	}
	@Override
	public void notifyPlayEnded() {
		// The empty string is used to clear each string field in the report.
		String tag = "";
		// Resets the traffic baseline, so the totals in setAllowAns count from this call.
		trafficStats.reset();
		report.setTrafficSystemMoTxBytes(0);
		report.setTrafficSystemMoRxBytes(0);
		report.setTrafficSystemWFTxBytes(0);
		report.setTrafficSystemWFRxBytes(0);
		report.setTrafficSystemMoRxBytesChange(tag);
		report.setTrafficSystemWFRxBytesChange(tag);
		report.setTrafficAgentBWchange(tag);

		report.setNetActiveNetwork(tag);
		report.setNetPhoneType(DeviceInfo.getPhoneType());
		report.clearBbList();

		try {
			Class<?> cdmaCellLocation = CdmaCellLocation.class;
			CellLocation cellLocation = DeviceInfo.getCellLocation();
			// For CDMA, the network id goes into CID and the system id into LAC. For GSM, the cid
			// and lac are used. A null or other location type leaves both fields unchanged,
			// because isInstance is false for null.
			if (cdmaCellLocation.isInstance(cellLocation)) {
				CdmaCellLocation cdmalocation = (CdmaCellLocation) cellLocation;
				report.setNetCID(cdmalocation.getNetworkId());
				report.setNetLAC(cdmalocation.getSystemId());
			} else if (GsmCellLocation.class.isInstance(cellLocation)) {
				GsmCellLocation glocation = (GsmCellLocation) cellLocation;
				report.setNetCID(glocation.getCid());
				report.setNetLAC(glocation.getLac());
			}
		} catch (NoClassDefFoundError e) {
			Logger.logErrorTrace(logTag, this.tag, e);
		}

		throughputSampleCount = 0;
	}

	@Override
	public ReportPlay getPlayReport() {
		return report;
	}

	@Override
	public PlayEvent getReportData() {
		return playState;
	}

	@Override
	public void setReportData(PlayEvent event) {
		// One timestamp is used for every field this event writes.
		long currentTimeMillis = System.currentTimeMillis();
		Logger.logInfo(logTag, this.tag, DateUtil.formatDate(currentTimeMillis, "kk:mm:ss") + " " + event);

		switch (event) {
		case CREATED:
		// Both events restart the preparing clock and clear preparedTime, so the next PREPARED or
		// PLAYING records a fresh prepare duration.
		case PREPARING:
			preparedTime = 0;
			playState = event;
			preparingStartTime = currentTimeMillis;
			break;
		case PREPARED:
		case PLAYING:
			playState = event;
			// PREPARED always records. PLAYING records only the first time after preparing, while
			// preparedTime is 0. Example: PREPARING at 10000 ms and PLAYING at 12500 ms store 2.5
			// s; a later PLAYING after a pause does not overwrite it.
			if (event == PlayEvent.PREPARED || 0 == preparedTime) {
				preparedTime = currentTimeMillis;
				
				preparingTimeSec = preparedTime - preparingStartTime;
				/* save preparing time */
				report.setPlayPreparingTime(preparingTimeSec / 1000); 
				
				if (report.getPlayServiceMode() == 1) { 
					((ReportPlayVod) report).setVodBufferAtPrepared(bufferPercent);
				} 
				else if(report.getPlayServiceMode() == 4) {
						((ReportPlayAudio) report).setVodBufferAtPrepared((int)bufferPercent);
				}
			}
			break;
		case PAUSED:
			playState = event;
			break;
		case BUFFERING_START:
			// The guard makes repeated starts count once until a BUFFERING_END arrives.
			if (!buffering) { 
				buffering = true;
				
				int bufferCount = report.getPlayBufferingEventCount();
	
				String[] bufferingArray = report.getPlayBufferingEventList();
				// The list has a fixed capacity, so entries past its end are dropped while the
				// count keeps rising. Example entry: "14:05:09|PAUSE|37".
				if (bufferingArray != null && bufferCount < bufferingArray.length) {
					bufferingArray[bufferCount] = DateUtil.formatDate(
							currentTimeMillis, "kk:mm:ss")
							+ "|PAUSE|" + bufferPercent;
				}
	
				// PAUSE and RESUME entries share this one counter and list.
				report.setPlayBufferingEventCount(++bufferCount);
				bufferingStartTime = currentTimeMillis;
				// A per-mode buffering counter exists only for modes 1, 2, 3 and 4; mode 5 keeps
				// just the event list.
				if (report.getPlayServiceMode() == 1) {
					int vodCount = ((ReportPlayVod) report).getPlayBufferingCount();
					((ReportPlayVod) report).setPlayBufferingCount(++vodCount);
				} else if (report.getPlayServiceMode() == 4) {
					int audCount = ((ReportPlayAudio) report).getPlayBufferingCount();
					((ReportPlayAudio) report).setPlayBufferingCount(++audCount);
				} else if (report.getPlayServiceMode() == 3
						|| report.getPlayServiceMode() == 2) {
					int liveCount = ((ReportPlayLive) report).getPlayBufferingCount();
					((ReportPlayLive) report).setPlayBufferingCount(++liveCount);
				}
			}
			break;
		case BUFFERING_END:
			// An end without a matching start is ignored.
			if (buffering) {
				buffering = false;

				int bufferPauseCount = report.getPlayBufferingEventCount();
				String[] bufferingArray = report.getPlayBufferingEventList();
				if (bufferingArray != null && bufferPauseCount < bufferingArray.length) {
					bufferingArray[bufferPauseCount] = DateUtil.formatDate(
							currentTimeMillis, "kk:mm:ss")
							+ "|RESUME|"
							+ bufferPercent;
				}

				report.setPlayBufferingEventCount(++bufferPauseCount);

				// Must run before the totals are written. Integer division stores whole seconds,
				// so 2500 ms becomes 2.
				accumulateBuffering(currentTimeMillis);
				if (report.getPlayServiceMode() == 1) {
					int vodCount = ((ReportPlayVod) report).getPlayResumeCount();
					((ReportPlayVod) report).setPlayResumeCount(++vodCount);
					((ReportPlayVod) report).setPlayAccBufferingTime(accBufferingTime / 1000);
					((ReportPlayVod) report).setPlayMaxBufferingTime(maxBufferingTime / 1000);
				} else if (report.getPlayServiceMode() == 4) {
					int audCount = ((ReportPlayAudio) report).getPlayResumeCount();
					((ReportPlayAudio) report).setPlayResumeCount(++audCount);
					((ReportPlayAudio) report).setPlayAccBufferingTime(accBufferingTime / 1000);
					((ReportPlayAudio) report).setPlayMaxBufferingTime(maxBufferingTime / 1000);
				} else if (report.getPlayServiceMode() == 3
						|| report.getPlayServiceMode() == 2) {
					int liveCount =  ((ReportPlayLive) report).getPlayResumeCount();
					((ReportPlayLive) report).setPlayResumeCount(++liveCount);
					((ReportPlayLive) report).setPlayAccBufferingTime(accBufferingTime / 1000);
					((ReportPlayLive) report).setPlayMaxBufferingTime(maxBufferingTime / 1000);
				}
			} 
			break;
		case DOWNLOADED:
			// setAllowAns later turns a PLAYING end state into DOWNLOADED when this time has been
			// recorded.
			if (report.getPlayServiceMode() == 1) {
				((ReportPlayVod) report).setVodDownloadedTime(DateUtil.formatDate(
						currentTimeMillis, "kk:mm:ss")); 
			} else if (report.getPlayServiceMode() == 4) {
				((ReportPlayAudio) report).setAudDownloadedTime(DateUtil.formatDate(currentTimeMillis, "kk:mm:ss"));
			}
			break;
		case SEEK_DONE:
			// The seek count is kept for every mode but written only for modes 1, 4 and 3.
			seekCount++;
			if (report.getPlayServiceMode() == 1) {
				((ReportPlayVod) report).setPlaySeekCount(seekCount);
			} else if (report.getPlayServiceMode() == 4) {
				((ReportPlayAudio) report).setPlaySeekCount(seekCount);
			} else if (report.getPlayServiceMode() == 3) {
				((ReportPlayLive) report).setPlaySeekCount(seekCount);
			}
			break;
		case ERROR:
			// Closes any open buffering interval. CREATED and PREPARING both end as ERROR_STARTED;
			// every other state ends as ERROR_PLAYING.
			accumulateBuffering(currentTimeMillis);
			if (playState == PlayEvent.CREATED)
				playState = PlayEvent.PREPARING;
			if (playState == PlayEvent.PREPARING)
				playState = PlayEvent.ERROR_STARTED;
			else
				playState = PlayEvent.ERROR_PLAYING;
			break;
		case DESTROYED:
			// Closes any open buffering time without changing playState or writing the totals to
			// the report.
			accumulateBuffering(currentTimeMillis);
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the buffer percentage and reports DOWNLOADED at 100 percent.
	 */
	@Override
	public void setWifiCutLevel(int bufferProgress) {
		// Both rises and drops are stored. DOWNLOADED fires only on a rise to exactly 100, so 90
		// to 100 fires once and a repeated 100 does nothing.
		if (this.bufferPercent < bufferProgress) {
			this.bufferPercent = bufferProgress;
			if (100 == this.bufferPercent) {
				setReportData(PlayEvent.DOWNLOADED);
			}
		} else if (bufferProgress < this.bufferPercent) {
			this.bufferPercent = bufferProgress;
		}
	}

	@Override
	public void setThroughputs(double mobileRate, double wifiRate) {
		throughputSampleCount += 1;
		// Keeps calls 30, 60, and so on up to 600. Locale.US keeps '.' as the decimal mark; for
		// example, 1.234 and 0 give "1.2:0.0".
		if (throughputSampleCount <= 600 && throughputSampleCount % 30 == 0) {
			// Appends a "mobile:wifi" sample, separated by "|"
			String sampleRateSTR = String.format(Locale.US, "%.1f", mobileRate) + ":" + String.format(Locale.US, "%.1f", wifiRate);
			String networkRate = report.getTrafficAgentBWchange();
			if (networkRate == null || networkRate.equals("")) {
				networkRate = sampleRateSTR;
			} else {
				networkRate += '|' + sampleRateSTR;
			}
			report.setTrafficAgentBWchange(networkRate);
		}
	}

	@Override
	public void setNamedFlag(String name, boolean up) {
		int itemCount = report.getNetConnectedNetworkCount();
		long currentTime = System.currentTimeMillis();
		String currentStatus = up ? "C" : "D";
		// Entries have the form seconds|C or D|name.
		String current = (currentTime / 1000) + "|" + currentStatus + '|' + name;

		// Skips the entry when it repeats the last connected entry
		boolean writeFlag = true;
		// Compares from the ninth character on, which for a ten-digit seconds value means the last
		// two seconds digits plus the status and name. Example: last "1234567812|C|lte" and now
		// "1234567812|C|lte" match, so the entry is skipped. A "D" entry never matches a stored
		// "C" entry.
		if (lastConnectivityEntry != null && 8 < lastConnectivityEntry.length()
				&& lastConnectivityEntry.substring(8).equals(current.substring(8))) {
			writeFlag = false;
		}
		
		// Only connect entries are counted as connected networks and remembered for the duplicate
		// check.
		if (up && writeFlag) {
			lastConnectivityEntry = current;
			
			report.setNetConnectedNetworkCount(++itemCount);
		}

		if (writeFlag) {
			int networkCount = report.getNetConnectivityCount();
			String[] networkLogs = report.getNetConnectivityList();
			// Entries past the list's capacity are dropped, but the count still increases.
			if (networkLogs != null && networkCount < networkLogs.length) {
				networkLogs[networkCount] = current;
			}

			report.setNetConnectivityCount(++networkCount);
			ServiceLog.logInfo(logTag, tag, "Connectivity[" + networkCount + "," + itemCount + "] " + current);
		}
	}
	@Override 
	public void applyWifiState(int nwType, boolean active, WifiManager wifiManager) {
		//Check right network type.
		switch (nwType) {
		// Only mobile (0) and WiFi (1) fit the two state slots; any other type is reported and
		// ignored.
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_WIFI:
			break;
		default:
	        DebugReporter.report("invalid network: "+nwType+" "+active);
			return;
		}

		// Updates only the live state; isNetworkActive keeps returning the old value until
		// commitNetworkState runs.
		networkActive[nwType] = active;

		String statusText = "";
		switch (nwType) {
		case ConnectivityManager.TYPE_MOBILE:
			statusText = "mobile";
			break;
		case ConnectivityManager.TYPE_WIFI:
			statusText = "WIFI";
			break;
		}

		//Get current time for status active or no active.
		String current = (System.currentTimeMillis()/1000) + "|" + (active?"C":"D") + '|' + statusText;

		// Only a connect updates the active network field; a disconnect is just logged. WiFi adds
		// "|ssid|bssid|ip", or "|NULL|NULL|NULL" when there is no connection info.
		if (active) {
	        if (nwType == ConnectivityManager.TYPE_WIFI) {
	            WifiInfo info = wifiManager.getConnectionInfo();
	            if (info != null) {
	                current += '|' + NetworkRecord.extractSsid(info.getSSID()) + '|' + info.getBSSID() + '|' + StringUtil.ipFromInt(info.getIpAddress());
	            } 
	            else
	            	current += "|NULL|NULL|NULL";
	        }
	        report.setNetActiveNetwork(current);
		}

		ServiceLog.logInfo(logTag, tag, "Active Network " + nwType + ' ' + active);
	}

	@Override
	public boolean hasWifiState(int nwType) {
		// Valid only for types 0 and 1; any other index throws ArrayIndexOutOfBoundsException.
		return networkActive[nwType];
	}

	/**
	 * The state stored by the last commitNetworkState, not the one applyWifiState has just set.
	 */
	@Override
	public boolean isNetworkActive(int nwType) {
		return committedNetworkActive[nwType];
	}

	@Override
	public void commitNetworkState() {
		committedNetworkActive[0] = networkActive[0];
		committedNetworkActive[1] = networkActive[1];
	}

	@Override
	public void setAllowAns(boolean appExit) {
		AgentConfig.isSupported();
		// Locking on the report keeps two final reports for the same report object from
		// interleaving.
		synchronized(report) {

		// Counts the reports produced in this session; each call stores the new count.
		agentLogCount++;
		report.setAgentLogCount(agentLogCount);

		// For modes 1 and 4, a session still playing once the download time is set ends as
		// DOWNLOADED.
		if (playState == PlayEvent.PLAYING) {
			if (report.getPlayServiceMode() == 1) {
				String vodTimeComplete = ((ReportPlayVod) report).getVodDownloadedTime();
				if (vodTimeComplete != null && !(vodTimeComplete.equals(""))) {
					playState = PlayEvent.DOWNLOADED;
				}
			} else if (report.getPlayServiceMode() == 4) { 
				String audTimeComplete = ((ReportPlayAudio) report).getAudDownloadedTime();
				if (audTimeComplete != null && !(audTimeComplete.equals(""))) {
					playState = PlayEvent.DOWNLOADED;
				}
			}
		}

		if (report.getPlayServiceMode() == 1) {
			((ReportPlayVod) report).setVodBufferAtEnd((int) bufferPercent);
		} else if (report.getPlayServiceMode() == 4) {
			((ReportPlayAudio) report).setVodBufferAtEnd((int) bufferPercent);
		}
		// playState is non-null here because the constructor sets it to CREATED.
		report.setPlayEndState(playState.toString());
		
		// Totals since the last notifyPlayEnded reset.
		report.setTrafficSystemMoTxBytes(trafficStats.getMobileTxTotal());  
		report.setTrafficSystemMoRxBytes(trafficStats.getMobileRxTotal());
		report.setTrafficSystemWFTxBytes(trafficStats.getWifiTxTotal());
		report.setTrafficSystemWFRxBytes(trafficStats.getWifiRxTotal());

		report.setBatteryInfo(previousBatteryInfo + '|' + batteryInfo);
		// Advancing the snapshot makes the next report's battery field start where this one ended.
		previousBatteryInfo = batteryInfo;
		final ReportPlay aatReport = report;
		ServiceLog.logInfo(logTag, tag, "report("+appExit+"): "+"AAT "+aatReport);
		try {
			// Hands over a serialized copy of the report
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			oos.writeObject(aatReport);
			ByteArrayInputStream bai = new ByteArrayInputStream(bao.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bai);

			Object aatData = (Object) ois.readObject();
			AnalyticsReporter.addAatReport(aatData);
			// Only an app exit also logs the dispatch status.
			if (appExit) {
				AnalyticsReporter.logDispatchStatus();
			}
		} catch (IOException e) {
			Logger.logErrorTrace(logTag, tag, e);
		} catch (ClassNotFoundException e) {
			Logger.logErrorTrace(logTag, tag, e);
		} catch (OutOfMemoryError e) {
			DebugReporter.reportErrorDefault("SessionReporter", e);
		}
		}
	}
	/**
	 * if a buffering has started, it will be accumulated with the buffering time.
	 */
	private void accumulateBuffering(long timestamp) {
		long bufferingTime = 0;

		// Adds time only for an open interval that started before the timestamp, then closes it.
		// Example: a start at 1000 and an end at 4500 add 3500 ms and raise the maximum if 3500
		// exceeds it.
		if (bufferingStartTime > 0 && bufferingStartTime < timestamp) {
			bufferingTime = timestamp - bufferingStartTime;
			bufferingStartTime = 0;
		}

		accBufferingTime += bufferingTime;
		if (maxBufferingTime < bufferingTime) {
			maxBufferingTime = bufferingTime;
		}
	}

	/**
	 * Starts a BB record with the given start code.
	 * 
	 * @param startCode
	 *            the start code
	 */
	@Override
	public void setNetState(int startCode) {
		this.bbStartTime = System.currentTimeMillis();
		this.bbStartCode = startCode;
		Logger.logInfo(logTag, tag, "start BB Reporter: " + this.bbStartCode);

		// The marks are cleared here, so setWifiAutoOn and setAgentAllowed must come after this
		// call to count.
		this.hasEstablishedMark = false;
		this.hasDisconnectMark = false;
		bbStats = new TrafficMonitor();

		// Cancelling first keeps a single pending BB task, due in one second.
		timer.cancel(bbTask);
		timer.schedule(bbTask, 1000L);
		bbRunning = true;
	}

	/**
	 * Closes the BB record with the given stop code and sends the BB report.
	 * 
	 * @param mode
	 *            the stop code
	 * @param pools
	 *            the cell type
	 */
	@Override
	public void setNetworkLabel(int mode, String pools) {
		// Without a prior setNetState this call does nothing.
		if (!bbRunning) {
			return;
		}
		bbStopTime = System.currentTimeMillis();
		bbStopCode = mode;
		if (bbStats != null) {
			Logger.logInfo(logTag, tag, "stop BB Reporter: " + this.bbStopCode);

			long mobileRx = bbStats.getMobileRxTotal();
			long wifiRx = bbStats.getWifiRxTotal();

			String bandwidth = "";
			// Example: a start at 100000 ms with code 1, a stop at 160000 ms with code 0, 2048
			// WiFi bytes and 0 mobile bytes give "100|1|160|0|2048|0". Optional "|s|e" and "|s|d"
			// marks follow.
			String time = (bbStartTime / 1000) + "|" + bbStartCode + "|" + (bbStopTime / 1000) + "|" + bbStopCode + "|" + wifiRx + "|" + mobileRx;
			if (hasEstablishedMark) {
				time += "|" + establishedTime / 1000 + "|e";
			}
			if (hasDisconnectMark) {
				time += "|" + disconnectTime / 1000 + "|d";
			}
			bandwidth = time;
			int count = report.getBbCount();
			String[] bgInfos = report.getBbList();

			// Records past the list's capacity are dropped, but the count still increases.
			if (count < bgInfos.length) {
				bgInfos[count] = bandwidth;
			}

			report.setBbCount(++count);

			// Clearing bbStats makes a repeated stop skip this block.
			bbStats = null;
			timer.cancel(bbTask);
		}
		if (report != null) {
			int playServiceMode = report.getPlayServiceMode();
			// A per-mode counter in the preferences decides whether this stop is reported.
			int bbStartResult = AgentPrefs.getTidCounter(playServiceMode);
			boolean sendReport = true;
			switch (bbStopCode) { 
			// Stop codes -1 to -4 send a report that disallows BB. The used count is clamped at 0
			// and the counter is reset to 0.
			case -4:
			case -3:
			case -2:
			case -1:
				bbReport.setAllowBB(false);
				bbReport.setErrorCode(bbStopCode); 
				bbReport.setBBUsedCount((bbStartResult < 0) ? 0 : bbStartResult);
				AgentPrefs.setTidCounter(playServiceMode, 0);
				break;
			default:
				if (report != null && report.getPlayServiceMode() != 5) {
					if (report.getPlayPlayerPackageName().contains("/")) {
						report.getPlayPlayerPackageName().split("/");
					} else {
						report.getPlayPlayerPackageName();
					}
				}

				// If the counter is zero or below, the report allows BB with count 1 and the
				// counter becomes 1. Otherwise the counter is incremented, and the report is sent
				// only in debug. Example: a counter of 2 becomes 3, and no report is sent outside
				// debug.
				if (bbStartResult <= 0) {
					bbReport.setAllowBB(true);
		            bbReport.setErrorCode(0);
		            bbReport.setBBUsedCount(1);
		            AgentPrefs.setTidCounter(playServiceMode, 1);
				} else {
					bbStartResult++;
		            AgentPrefs.setTidCounter(playServiceMode, bbStartResult);
					if (AgentConfig.isDebug()) {
			            bbReport.setAllowBB(true);
			            bbReport.setErrorCode(0);
			            bbReport.setBBUsedCount(bbStartResult);
					} else {
						sendReport = false;
					}
				}
				break;
			}

			if (sendReport) {
				bbReport.setCellId(DeviceInfo.getCellKey());
				bbReport.setCellType(pools);
				String mobileType = "XXX";
				// Any stored type other than these four is labelled "XXX".
				switch (BbPolicy.getStoredType()) {
				case ConnectivityManager.TYPE_MOBILE_MMS:
					mobileType = "MMS";
					break;
				case ConnectivityManager.TYPE_MOBILE_SUPL:
					mobileType = "SUPL";
					break;
				case ConnectivityManager.TYPE_MOBILE_DUN:
					mobileType = "DUN";
					break;
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					mobileType = "HIPRI";
					break;
				}
				bbReport.setMobileType(mobileType);
				bbReport.setBBMode(BbPolicy.getMode().name());
				bbReport.setServiceType(playServiceMode);
				bbReport.setPlayAppPackageName(report.getPlayAppPackageName());
				bbReport.report(true);
				Logger.logDebug(logTag, tag, "BBReport : reason = " + bbStopCode + ", report = " + bbReport);
			}
		}
		// Cleared on every path, so the next stop needs a new setNetState.
		bbRunning = false;
	}

	/**
	 * Marks the WiFi established time in the BB record.
	 * 
	 * @param established
	 *            the wifi established state
	 */
	@Override
	public void setWifiAutoOn(boolean established) {
		// The time is taken even when false, but the mark is added to the record only when the
		// flag is true.
		this.establishedTime = System.currentTimeMillis();
		this.hasEstablishedMark = established;
	}

	/**
	 * Marks the disconnect time in the BB record.
	 * 
	 * @param dis
	 *            whether the disconnect mark is set
	 */
	@Override
	public void setAgentAllowed(boolean dis) {
		// The time is taken even when false, but the mark is added to the record only when the
		// flag is true.
		this.disconnectTime = System.currentTimeMillis();
		this.hasDisconnectMark = dis;
	}

	/**
	 * Sets the session time.
	 * 
	 * @param elapsed
	 *            the elapsed time
	 */
	@Override
	public void setSessionTime(long elapsed) {
		this.sessionTime = elapsed;
	}

	@Override
	public long getElapsedTime() {
		return this.sessionTime;
	}

	/**
	 * Starts the played time task, scheduled after one second.
	 */
	@Override
	public void startReport() {
		this.playedTimeStart = System.currentTimeMillis();
		// Cancelling first keeps a single pending played-time tick.
		timer.cancel(playedTimeTask);
		timer.schedule(playedTimeTask, 1000L);
	}

	/**
	 * Clears the buffering state and cancels the played time task.
	 */
	@Override
	public void resetReport() {
		clearBuffering();

		// Zero tells stopReport to restart the played time clock from the current time.
		this.playedTimeStart = 0;
		timer.cancel(playedTimeTask);

	}

	/**
	 * Keeps the played time clock running: a clock reset by resetReport restarts from now, and
	 * the next played time tick is due one second later. PlayTimeTask calls this after each tick.
	 */
	@Override
	public void stopReport() {
		if (this.playedTimeStart <= 0) {
			this.playedTimeStart = System.currentTimeMillis();
		}
		timer.cancel(playedTimeTask);
		timer.schedule(playedTimeTask, 1000L);
	}

	@Override
	public void clearPending() {
		// Zeroing this field is the only effect.
		lastPlayedTime = 0;
	}

	@Override
	public void setScreenState(boolean on) {
		this.screenOn = on;
	}

	@Override
	public boolean isRecording() {
		return this.screenOn;
	}
	
	@Override
	public void setProxyEnabled(boolean timerStop) {
		// Passing true cancels the pending tick and takes a sample first, so the previous interval
		// is recorded.
		if (timerStop) {
			stopTrafficTimer();
		}
		Logger.logDebug(logTag, tag, "sessionTrafficStart");
		// Resetting the count restarts the 18-delta window; the delta strings themselves are
		// cleared only by notifyPlayEnded.
		trafficUpdateCount = 0;
		sessionTrafficActive = true;
		timer.schedule(trafficTask, 10000L);
	}
	@Override
	public void flushReport() {
		// Only the first flush after setProxyEnabled takes a final sample.
		if (sessionTrafficActive) {
			stopTrafficTimer();
			sessionTrafficActive = false;
		}
		Logger.logDebug(logTag, tag, "sessionTrafficStop");
	}
	private void stopTrafficTimer() {
		// Cancelling and then sampling records the final partial interval.
		timer.cancel(trafficTask);
		updateTraffic();
	}

	/**
	 * Samples traffic and records the first 18 receive deltas.
	 */
	void updateTraffic() {
		trafficStats.sample();
		if (AgentConfig.isDebug()) {
			Logger.logDebug(logTag, tag, "updateTraffic: CELL=" + trafficStats.getMobileRxTotal() + " WIFI=" + trafficStats.getWifiRxTotal() + " CELL=" + report.getTrafficAgentMoBytes() + " WIFI=" + report.getTrafficAgentWFBytes());
		}
		
		// The post-increment lets calls 1 through 18 append. Example after three calls:
		// "120|0|4096" in each delta string.
		if (trafficUpdateCount++ < 18) {
			String moBytesChange = report.getTrafficSystemMoRxBytesChange();
			if (moBytesChange == null)
				moBytesChange = "";
			if (!moBytesChange.equals("")) {
				moBytesChange += '|';
			}
			moBytesChange += trafficStats.getMobileRxDelta();
			report.setTrafficSystemMoRxBytesChange(moBytesChange);
			String wifiBytesChange = report.getTrafficSystemWFRxBytesChange();
			if (wifiBytesChange == null)
				wifiBytesChange = "";
			if (!wifiBytesChange.equals("")) {
				wifiBytesChange += '|';
			}
			wifiBytesChange += trafficStats.getWifiRxDelta();
			report.setTrafficSystemWFRxBytesChange(wifiBytesChange);
			if (report != null) {
				if (AgentConfig.isDebug()) {
					Logger.logDebug(logTag, tag, "sessionTrafficUpdate[" + trafficUpdateCount + "] " + report.getTrafficSystemMoRxBytesChange() + ' ' + report.getTrafficSystemWFRxBytesChange());
				}
			}
		}

		// The listener is notified after every sample, including those past the 18-delta window.
		if (playerListener != null) {
			playerListener.onReset();
		}
	}

	@Override
	public void setAatEnabled(boolean enable) {
		if (enable) {
			// Cancelling first leaves one report task, due in ten minutes; false only cancels it.
			timer.cancel(reportTask);
			timer.schedule(reportTask, 600000L);
		} else {
			timer.cancel(reportTask);
		}
	}

	@Override
	public void setServiceMode(int mode) {
		this.serviceMode = mode;
	}

	@Override
	public int getNetworkCount() {
		return serviceMode;
	}

	@Override
	public void closeReport() {
		// Only the constructor sets the flag back to true.
		this.agentAllowed = false;
	}

	@Override
	public boolean isAgentAllowed() {
		return this.agentAllowed;
	}

	/**
	 * Whether the session belongs to the download app in live mode.
	 * 
	 * @return
	 */
	@Override
	public boolean isWifiConnected() {
		return this.downloadApp;
	}

	@Override
	public boolean isCellularAvailable() {
		return this.cellularAvailable;
	}

	public void markCellularAvailable() {
		// The only way this flag becomes true; it then stays true for the session.
		this.cellularAvailable = true;
	}

	@Override
	public void setAllowMobile(boolean dis) {
		// Passing true closes any open buffering and clears the positions before the flag is
		// stored.
		if (dis) {
			clearBuffering();
		}
		this.reportReady = dis;
		Logger.logDebug(logTag, tag, "setSeeking " + dis);
	}

	@Override
	public boolean isReportReady() {
		return this.reportReady;
	}

	private void clearBuffering() {
		// Ends buffering through setReportData so the buffering totals reach the report.
		if (buffering) {
			Logger.logDebug(logTag, tag, "clearBuffering " + this.reportReady);
			setReportData(PlayEvent.BUFFERING_END);
			PlaybackListener listener = this.playerListener;
			int position = currentPosition;
		}
		// Resetting both to -1 makes the next onCheckBuffering skip its comparison.
		previousPosition = -1;
		currentPosition = -1;
	}

	@Override
	public boolean isPlaying() {
		return this.bbRunning;
	}

	@Override
	public void setExitCode(int end) {
		// The position is stored unless reportReady and bufferCheckEnabled are both true; for
		// example, reportReady alone still lets a value of 3000 through.
		if (!reportReady || !bufferCheckEnabled) {
			currentPosition = end;
		}
	}
}
