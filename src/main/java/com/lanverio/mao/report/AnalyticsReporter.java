/*
 * Wraps the process-wide AnalyticsTracker singleton in static calls. start binds the application
 * context, starts the tracker and queues the one-time install or update setup reports. After that,
 * the add*Report methods queue typed or string-keyed reports, logDispatchStatus snapshots the
 * dispatcher, and stop halts the tracker. Every tracker call except isStarted sits inside a catch
 * of Throwable that only logs, so callers see failure only as a false return. Each add and each
 * status snapshot is also written as one timestamped log line, which is passed to the log-view
 * helpers guarded by serviceLock.
 */
package com.lanverio.mao.report;

import android.content.Context;

import com.lanverio.android.apps.analytics.AnalyticsTracker;
import com.lanverio.android.apps.analytics.DispatchRecord;
import com.lanverio.android.apps.analytics.DispatchState;
import com.lanverio.android.apps.analytics.Dispatcher;
import com.lanverio.android.apps.analytics.DispatcherStatus;
import com.lanverio.android.apps.analytics.ReportType;
import com.lanverio.android.apps.analytics.SetupEvent;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.service.callback.StateProbe;
import com.google.gson.Gson;

public final class AnalyticsReporter {
	
	/**
	 * Set by start before startAnalytics reads it, so the tracker never receives the context of an
	 * earlier start call.
	 */
	private static Context appContext;
	/**
	 * Both log-view helpers read serviceInstance under this lock and build a message only while it
	 * is non-null and reports isReady().
	 */
	private static Object serviceLock = new Object();
	private static volatile StateProbe serviceInstance = null;
	
	/**
	 * Gates addUbReport alone; it starts false and enable() can only set it, so UB reports stay
	 * refused until enable runs.
	 */
	private static boolean enabled = false;

	/**
	 * Returns true even when tracker setup throws, because startAnalytics swallows every error and
	 * returns true unconditionally.
	 */
	public static boolean start(Context context) {
		appContext = context;
		return startAnalytics();
	}
	
	private static boolean startAnalytics() {
		try {
			final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
			ServiceLog.logInfo("PROJX", "APAT", "starting");
			analytics.setContext(appContext);
			analytics.start();
			ServiceLog.logInfo("PROJX", "APAT", "started, isStarted=" + AnalyticsTracker.getInstance().isStarted());
	
    		// The install flag is set only after addSetupReport returns true, so a failed INSTALL
    		// report is tried again on the next start.
    		if (AgentPrefs.isOptionB007() == false) {
    			if (addSetupReport(SetupEvent.INSTALL)) {
    				AgentPrefs.enableOptionB007();
    				ServiceLog.logInfo("PROJX", "APAT", "installed");
    			}
    		}
    			
    		// The update flag is cleared only once the UPDATE report is accepted; until then every
    		// start retries it.
    		if (AgentPrefs.isOptionB008()) { 			
    			if (addSetupReport(SetupEvent.UPDATE)) {
    				AgentPrefs.setOptionB008(false);
    				ServiceLog.logInfo("PROJX", "APAT", "updated");
    			}
    		}
		}
		catch (Throwable e) {
			ServiceLog.logError("PROJX", "APAT", e);
		}
		
		return true;
	}
	
	public static void stop() {
		try {
			final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
			ServiceLog.logInfo("PROJX", "APAT", "stopping");
			analytics.stop();
			ServiceLog.logInfo("PROJX", "APAT", "stopped");
		}
		catch (Throwable e) {
			ServiceLog.logError("PROJX", "APAT", e);
		}
	}
	
	private static boolean addSetupReport(SetupEvent values) {
		// Passing null data makes addTypedReport pick the SetupEvent overload of the tracker's
		// addReport.
		return addTypedReport(ReportType.SETUP, values, null);
	}
	
	public static boolean addDebugReport(final Object data) {
		return addTypedReport(ReportType.DEBUG, null, data);
	}

	public static boolean addAatReport(final Object data) {
		return addTypedReport(ReportType.AAT, null, data);
	}
	
	public static boolean addBmReport(final Object data) {
		return addTypedReport(ReportType.BM, null, data);
	}
	
	public static void enable() {
		enabled = true;
	}
	
	public static boolean addUbReport(final Object data) {
		// Returns false without touching the tracker until enable() has been called.
		if (!enabled)
			return false;
		
		// Serializes the payload with Gson only in debug builds, so release builds skip that cost.
		if (AgentConfig.isDebug())
			Logger.logDebug("PROJX", "APAT", "addUBReport " + new Gson().toJson(data));
		
		return addTypedReport(ReportType.UB, null, data);
	}
	
	public static boolean addAdtReport(final Object data) {
		if (AgentConfig.isDebug())
			Logger.logDebug("PROJX", "APAT", "addADTReport " + new Gson().toJson(data));

		// The keyed report methods differ only in their debug label and the two-letter key handed
		// to addKeyedReport.
		return addKeyedReport("AD", data);
	}

	public static boolean addAbsReport(final Object data) {
		if (AgentConfig.isDebug())
			Logger.logDebug("PROJX", "APAT", "addABSReport " + new Gson().toJson(data));
		
		return addKeyedReport("AB", data);
	}
	
	public static boolean addXansReport(final Object data) {
		if (AgentConfig.isDebug())
			Logger.logDebug("PROJX", "APAT", "addXANSReport " + new Gson().toJson(data));
		
		return addKeyedReport("CN", data);
	}
	
	public static boolean addXDailyReport(final Object data) {
		if (AgentConfig.isDebug())
			Logger.logDebug("PROJX", "APAT", "addXDailyReport " + new Gson().toJson(data));
		
		return addKeyedReport("CD", data);
	}
	
	public static boolean addUserContextReport(final Object data) {
		if (AgentConfig.isDebug())
			Logger.logDebug("PROJX", "APAT", "addUserContextReport " + new Gson().toJson(data));
		
		return addKeyedReport("HT", data);
	}
	
	public static boolean addUserContextDailyReport(final Object data) {
		if (AgentConfig.isDebug())
			Logger.logDebug("PROJX", "APAT", "addUserContextDailyReport " + new Gson().toJson(data));
		
		return addKeyedReport("HD", data);
	}

	/**
	 * Returns true only when the tracker hands back an id of 0 or more. id starts at -1, so a
	 * throw anywhere in the try block yields false. For example, a returned id of 0 gives -1 < 0,
	 * which is true.
	 */
	private static boolean addKeyedReport(final String key, final Object data) {
		long id = -1L;
		
		try {
			final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
			// Builds a line of the form "HH:mm:ss 2.0.2 KEY 1", where kk is the hour from 1 to 24.
			// For example, the key CD at 14:05:09 gives "14:05:09 2.0.2 CD 1". The line is logged
			// even when addReport returned a negative id.
			String logBuffer = DateUtil.formatDate(System.currentTimeMillis(), "kk:mm:ss ") 
					+ "2.0.2"
					+ " ";
		
			if (data == null) {
				id = analytics.addReport(key, null);
			}
			else
				id = analytics.addReport(key, data);
			
			logBuffer += key;
			logBuffer += " 1";
			
			ServiceLog.logInfo("PROJX", "APAT", "add " + logBuffer);
			sendAddToLogView(logBuffer);
		}
		catch(Throwable e) {
			ServiceLog.logError("PROJX", "APAT", e);
		}
		
		return -1 < id;
	}
	
	/**
	 * With data null, the tracker gets type and values, and values may itself be null, as in
	 * addDebugReport(null). Otherwise it gets type and data, and values is ignored. The result
	 * rule is the same as in addKeyedReport.
	 */
	private static boolean addTypedReport(final ReportType type, final SetupEvent values, final Object data) {
		long id = -1L;

		try {
			final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
			String logBuffer = DateUtil.formatDate(System.currentTimeMillis(), "kk:mm:ss ") 
					+ "2.0.2"
					+ " ";
	
			if (data == null)
				id = analytics.addReport(type, values);
			else
				id = analytics.addReport(type, data);
	
			logBuffer += type;
			logBuffer += " 1";
			
			ServiceLog.logInfo("PROJX", "APAT", "add " + logBuffer);
			sendAddToLogView(logBuffer);
		}
		catch(Throwable e) {
			ServiceLog.logError("PROJX", "APAT", e);
		}
		
		return -1 < id;	
	}
		
	/**
	 * Logs one line made of the time, the tracker version and the status label. For SUCCEEDED and
	 * BUSY, it also adds the newest record time and the records that are not completed.
	 */
	public static void logDispatchStatus() {
		try {
			final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
			String logBuffer = DateUtil.formatDate(System.currentTimeMillis(), "kk:mm:ss ")
					+ analytics.getVersion() + " ";
			final DispatcherStatus status = analytics.getDispatcherStatus();
	
			if (status == null)
				logBuffer += "null";
			else {
				String statusName;
				// Status values without a case here append the text "null", and so does a null
				// status.
				switch(status) {
				case DISPATCHER_STATUS_SUCCESSED:
					statusName = "SUCCEEDED";
					break;
				case DISPATCHER_STATUS_BUSY:
					statusName = "BUSY";
					break;
				case DISPATCHER_STATUS_INVALID_IP_ADDRESS:
					statusName = "INVALID_IP_ADDRESS";
					break;
				case DISPATCHER_STATUS_NETWORK_UNAVAILABLE:
					statusName = "NETWORK_UNAVAILABLE";
					break;
				case DISPATCHER_STATUS_NO_HITED:
					statusName = "NO_HITED";
					break;
				case DISPATCHER_STATUS_NOT_STARTED:
					statusName = "NOT_STARTED";
					break;
				default:
					statusName = null;
					break;
				}
				logBuffer += statusName;
				switch(status) {
				case DISPATCHER_STATUS_SUCCESSED:
				case DISPATCHER_STATUS_BUSY:
					Dispatcher dispatcher = analytics.getDispatcher();
					if (dispatcher != null) {
						// Ends as the largest time among the first four records, or -1 when there
						// are none.
						long startTime = -1;
						String dispatchUpdate = "";

						DispatchRecord[] dispatches = dispatcher.getRecords();
						// only the first four records are listed
						for (int i = 0; i < dispatches.length && i < 4; i++) {
							// Completed records are left out of the listing, but their time still
							// counts toward startTime.
							if (dispatches[i].state != DispatchState.DISPATCH_COMPLETED) {
								dispatchUpdate += "\n[" + dispatches[i].time + "] " + dispatches[i].label + " "  + dispatches[i].state;
							}
							
							if (startTime < dispatches[i].time) {
								startTime = dispatches[i].time;
							}
						}
						
						// The "... N more" tail appears only past four records. For example, six
						// records give "... 2 more" after the listing of the first four.
						logBuffer += " " + startTime + (4 < dispatches.length ? dispatchUpdate + "\n... " + (dispatches.length - 4) + " more" : dispatchUpdate);
					}
					else
						logBuffer += " null";
					break;
				default:
					break;
				}
			}
				
			ServiceLog.logInfo("PROJX", "APAT", "dispatch " + logBuffer);
			sendDispatchToLogView(logBuffer);
		}
		catch(Throwable e) {
			ServiceLog.logError("PROJX", "APAT", e);
		}
	}
	
	/**
	 * Unlike the other entry points, this one has no try/catch, so any exception from the tracker
	 * reaches the caller.
	 */
	public static final boolean isStarted() {
		return AnalyticsTracker.getInstance().isStarted();
	}
	
	/**
	 * Wraps the add line under APAT_ADD_STRING, and only while serviceInstance is set and ready.
	 */
	private static void sendAddToLogView(final String buffer) {
		synchronized(serviceLock) {
			if (serviceInstance != null && serviceInstance.isReady()) {
				new StatusMessage(MessageType.APAT_TO_LOGVIEW)
					.putString(DataKey.APAT_ADD_STRING, buffer);
			}
		}
	}
	
	/**
	 * Same readiness check as sendAddToLogView, but the line goes under APAT_DISPATCH_STRING.
	 */
	private static void sendDispatchToLogView(final String buffer) {
		synchronized(serviceLock) {
			if (serviceInstance != null && serviceInstance.isReady()) {
				new StatusMessage(MessageType.APAT_TO_LOGVIEW)
					.putString(DataKey.APAT_DISPATCH_STRING, buffer);
			}
		}
	}
}
