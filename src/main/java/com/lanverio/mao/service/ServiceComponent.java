/*
 * Manages the life of the agent behind the service. The constructor builds the binder controller
 * and session tracker, then posts creation to the work scheduler. There, startAgent opens the
 * media sockets, builds the agent manager, wires it into the controller and tracker, and registers
 * broadcast receivers. onReceiveIntent turns broadcasts into system events for the agent session,
 * or into per-package preferences. The auth, version and update-message callbacks write their
 * results to AgentPrefs. destroyAgent releases the same pieces; volatile fields let other threads
 * see them become null.
 */
package com.lanverio.mao.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.lanverio.agent.sdk.AgentLogger;
import com.lanverio.agent.sdk.Types.Extra;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentManager;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.BbPolicy;
import com.lanverio.mao.agent.SocketProvider;
import com.lanverio.mao.agent.aat.server.MediaServer;
import com.lanverio.mao.agent.status.AgentUpdateListener;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.auth.AuthCallback;
import com.lanverio.mao.auth.AuthResult;
import com.lanverio.mao.auth.Authenticator2;
import com.lanverio.mao.auth.GDAuthenticator;
import com.lanverio.mao.device.DateUtil;
import com.lanverio.mao.device.FileLocator;
import com.lanverio.mao.device.NetworkKind;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * core of the service lifecycle
 */
public final class ServiceComponent implements AuthCallback, UpdateMsgListener, VersionCheckListener, ControllerProvider {
	/**
	 * Prefix for every log line from this component; the hex identity hash tells instances apart.
	 */
	final String logTag;
	private final AgentService service;
	private final TaskScheduler uiDispatcher;
	final TaskScheduler workDispatcher;
	/**
	 * Cleared only by destroyAgent; volatile, so isRunning sees the latest value from any thread.
	 */
	private volatile boolean running;
	/**
	 * Set in the constructor; startAgent reads it once and aborts with a warning if it is null.
	 */
	volatile AgentBinder agentController;
	/**
	 * Taken from the controller at construction and cleared by destroyAgent, so getBinder returns
	 * null after teardown.
	 */
	private volatile IBinder binder;
	private Authenticator2 authSession;
	/**
	 * Null until startAgent succeeds and again after destroyAgent, so callers of getAgent may
	 * receive null.
	 */
	volatile AgentManager agentCore;
	private com.lanverio.mao.agent.status.AgentEventListener agentEventListener;
	// BroadcastReceiver
	private volatile AgentReceiver receiver;
	private IntentListener intentListener;
	/**
	 * Built in startAgent only when the internal flag is set, so it may stay null;
	 * ComponentEventListener and destroyAgent both check for that.
	 */
	volatile OverlayBoostView periodicChecker;
	/**
	 * One ScreenStateTask instance is kept, so destroyAgent passes the same object to remove that
	 * scheduleCheck posted.
	 */
	private NamedRunnable pollTask;
	/**
	 * Last known screen state, seeded from PowerManager in startAgent; SCREEN_ON and SCREEN_OFF
	 * are acted on only when they change it.
	 */
	boolean screenOn;
	/**
	 * Created in the constructor and cleared in destroyAgent; getController also hands it out as
	 * the IntentHandler.
	 */
	volatile Reporter sessionTracker;

	/**
	 * The listeners and pollTask exist before any callback can arrive, and the binder is taken
	 * from the controller just created. Agent creation is posted to the work scheduler, so the
	 * constructor returns without touching sockets or files.
	 */
	public ServiceComponent(AgentService service, TaskScheduler uiDispatcher, TaskScheduler workDispatcher) {
		this.logTag = "Component@" + Integer.toHexString(hashCode());
		this.agentEventListener  = new ComponentEventListener(this);
		this.intentListener = new IntentListener2(this);
		this.pollTask = new ScreenStateTask(this);
		this.service = service;
		this.uiDispatcher = uiDispatcher;
		this.workDispatcher = workDispatcher;
		this.agentController = new AgentBinder(service, uiDispatcher, workDispatcher, this);
		this.binder = agentController.getBinder();
		this.running = true;
		if (AgentConfig.isDebug()) {
			if (!AgentConfig.isCommercial()) {
				AgentLogger.logInfo("Create Agent : " + AgentConfig.getFullVersion());
			}
			ServiceLog.logInfo("PROJX", logTag, "create binder: " + binder);
		}
		this.sessionTracker = new Reporter(service, workDispatcher, this);
		Reporter.onResume();
		workDispatcher.post(new CreateTask(this, "Component:create"));
	}

	/**
	 * reacts to a received system or agent broadcast
	 */
	final void onReceiveIntent(Intent intent) {
		// Actions are compared one at a time; USER_PRESENT also dispatches the event and re-runs
		// the version check.
		if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
			dispatchSystemEvent(intent);
			checkVersion();
		} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
			// Edge-triggered: a repeated SCREEN_ON is dropped. Otherwise the agent is told it is
			// in the foreground (setInBackground(false)), and SCREEN_OFF mirrors this.
			if (!screenOn) {
				screenOn = true;
				dispatchSystemEvent(intent);
				if (agentCore != null) {
					agentCore.setInBackground(!screenOn);
				}
			}
		} else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
			if (screenOn) {
				screenOn = false;
				dispatchSystemEvent(intent);
				if (agentCore != null) {
					agentCore.setInBackground(!screenOn);
				}
			}
		} else if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
			dispatchSystemEvent(intent);
		} else if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
			dispatchSystemEvent(intent);
		} else if (intent.getAction().equals("android.intent.action.BATTERY_LOW")) {
			dispatchSystemEvent(intent);
		} else if (intent.getAction().equals("android.intent.action.BATTERY_OKAY")) {
			dispatchSystemEvent(intent);
		} else if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
			dispatchSystemEvent(intent);
		} else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
			dispatchSystemEvent(intent);
		} else if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
			// Battery changes go only to the session tracker, never to the agent session.
			if (sessionTracker != null) {
				sessionTracker.onBatteryChanged(intent);
			}
		} else if (!intent.getAction().equals("lanverio.intent.action.userdisagreed")
				&& !intent.getAction().equals("lanverio.intent.action.useragreed")) {
			// useragreed and userdisagreed are excluded by the enclosing test, so they are
			// ignored; any other action not matched above reaches this block.
			if (intent.getAction().equals("lanverio.intent.action.STATE")) {
				dispatchSystemEvent(intent);
			} else if (intent.getAction().equals("lanverio.intent.action.AGENTX.BROADCAST_PARAMETER")
					&& intent.hasExtra(Extra.AGENT_PACKAGE_INFO.name())) {
				// A parameter broadcast must carry a package name. Only the first cell-usage extra
				// found is applied, checked in the order allow-cell, video, audio, with false as
				// the default value.
				String packageInfo = intent.getStringExtra(Extra.AGENT_PACKAGE_INFO.name());
				if (intent.hasExtra(Extra.AGENT_ALLOW_CELL.name())) {
					boolean allow = intent.getBooleanExtra(Extra.AGENT_ALLOW_CELL.name(), false);
					AgentPrefs.setPreference(packageInfo, allow);
					ServiceLog.logDebug("PROJX", logTag,
							"broadcast " + Extra.AGENT_ALLOW_CELL.name() + " " + packageInfo + " " + allow);
				} else if (intent.hasExtra(Extra.AGENT_ALLOW_CELL_VIDEO.name())) {
					boolean allow = intent.getBooleanExtra(Extra.AGENT_ALLOW_CELL_VIDEO.name(), false);
					AgentPrefs.setOptionB049(packageInfo, allow);
					ServiceLog.logDebug("PROJX", logTag,
							"broadcast " + Extra.AGENT_ALLOW_CELL_VIDEO.name() + " " + packageInfo + " " + allow);
				} else if (intent.hasExtra(Extra.AGENT_ALLOW_CELL_AUDIO.name())) {
					boolean allow = intent.getBooleanExtra(Extra.AGENT_ALLOW_CELL_AUDIO.name(), false);
					AgentPrefs.setOptionB048(packageInfo, allow);
					ServiceLog.logDebug("PROJX", logTag,
							"broadcast " + Extra.AGENT_ALLOW_CELL_AUDIO.name() + " " + packageInfo + " " + allow);
				}
			}
		}
	}

	public final IBinder getBinder() {
		return binder;
	}
	@Override
	public final IntentHandler getController() {
		// Returns the session tracker, which is null once destroyAgent has run.
		return this.sessionTracker;
	}

	public final SocketProvider getAgent() {
		return agentCore;
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * Defers the start command to the work scheduler; StartCommandTask reports a failure if the
	 * agent is not yet built when it runs.
	 */
	public final void onStartCommand(Intent intent, int flags, int startId) {
		workDispatcher.post(new StartCommandTask(this, "Component:onStartCommand", intent, flags, startId));
	}

	/**
	 * Synchronized like destroyAgent, so creation and teardown on this instance cannot interleave.
	 */
	final synchronized void startAgent() {
		ServiceLog.logInfo("PROJX", logTag, "create");
		// The volatile field is read once into a local; null here ends creation early with only a
		// warning logged.
		AgentBinder controller = this.agentController;
		if (null == controller) {
			com.lanverio.mao.log.ServiceLog.logWarn("PROJX", logTag, "destroyed during creation");
			return;
		}
		checkVersion();
		try {
			AgentService service = this.service;
			NetworkKind kind = NetworkKind.INTERNAL;
			// The web root is a wwwroot folder under the internal-network directory. It is created
			// if missing, and failing to create it is handled like a socket failure.
			File dir = new FileLocator(service).getDir(kind);
			File wwwroot = new File(dir, "wwwroot");
			if (!wwwroot.exists() && !wwwroot.mkdir()) {
				throw new FileNotFoundException("cannot make " + wwwroot);
			}
			ServerSocket[] socks = MediaServer.openDefaultSockets();
			this.agentCore = new AgentManager(this.service, socks, wwwroot, agentEventListener, uiDispatcher, workDispatcher);
		} catch (IOException e) {
			DebugReporter.report("socket failed: " + e.toString() + "\n" + Logger.formatWithStackTrace("Component", e));
			agentController.reportError("socket failed");
			return;
		}
		// agentCore is non-null from here; the controller and session tracker are wired to it
		// before the agent starts.
		agentController.bindChannel(agentCore);
		sessionTracker.setNetworkProvider(agentCore.getOverlayHost());
		agentCore.getSession();
		Reporter.onStart();
		agentCore.start();
		AgentService service = this.service;
		if (AgentConfig.isInternalFlag()) {
			periodicChecker = new OverlayBoostView(service, uiDispatcher, agentCore.getSession());
		}
		// Receivers are registered only after the agent has started, so system events reach a live
		// session.
		receiver = new AgentReceiver();
		receiver.setListener(intentListener);
		receiver.register(service, Intent.ACTION_SCREEN_ON);
		receiver.register(service, Intent.ACTION_SCREEN_OFF);
		receiver.register(service, Intent.ACTION_USER_PRESENT);
		receiver.register(service, Intent.ACTION_BATTERY_CHANGED);
		receiver.register(service, Intent.ACTION_PACKAGE_REPLACED);
		receiver.register(service, Intent.ACTION_PACKAGE_DATA_CLEARED);
		receiver.register(service, Intent.ACTION_POWER_CONNECTED);
		receiver.register(service, Intent.ACTION_POWER_DISCONNECTED);
		receiver.register(service, "android.intent.action.HEADSET_PLUG");
		receiver.register(service, "lanverio.intent.action.useragreed");
		receiver.register(service, "lanverio.intent.action.userdisagreed");
		receiver.register(service, "lanverio.intent.action.STATE");
		receiver.register(service, "lanverio.intent.action.AGENTX.BROADCAST_PARAMETER");
		receiver.register(service, "android.bluetooth.adapter.action.STATE_CHANGED");
		// Seeds screenOn from the real screen state so the first SCREEN_ON or SCREEN_OFF is
		// compared against the truth.
		this.screenOn = isScreenOn2();
		scheduleCheck();
		// Auth runs at most once per calendar day: when no success time is stored (0) or the
		// stored time falls on another day. For example, a success late yesterday and a start
		// early today count as different days, so auth runs again.
		if (AgentConfig.isAuth() && !AgentConfig.isCommercial()) {
			long today = System.currentTimeMillis();
			long timeB004 = AgentPrefs.getTimeB004();
			if (0 == timeB004 || DateUtil.isDifferentDay(today, timeB004)) {
				this.authSession = new GDAuthenticator();
				this.authSession.start(service, this, today);
			}
		}
		// Once the current time is past GDAuthenticator's calendar, the expiry is reported and
		// sent to the UI scheduler as message 102.
		if (AgentConfig.isExpire()) {
			Calendar createCalendar = GDAuthenticator.createCalendar();
			Calendar now = DateUtil.now();
			if (now.after(createCalendar)) {
				String report = "EXPIRED " + DateUtil.today(GDAuthenticator.createCalendar());
				DebugReporter.report(report);
				notifyError(report);
			}
		}
		com.lanverio.mao.log.ServiceLog.logInfo("PROJX", logTag, "agent started ");
	}
	/**
	 * Releases the pieces startAgent built, each behind a null check, so teardown also works when
	 * startAgent returned early or never ran.
	 */
	public final synchronized void destroyAgent() {
		ServiceLog.logInfo("PROJX", logTag, ".destroy");
		this.running = false;
		this.binder = null;
		AgentBinder controller = this.agentController;
		if (controller != null) {
			controller.release();
		}
		if (this.sessionTracker != null) {
			Reporter.onStop();
			this.sessionTracker = null;
		}
		if (receiver != null) {
			receiver.setListener((IntentListener) null);
			receiver.unregister(service);
			receiver = null;
		}
		if (periodicChecker != null) {
			periodicChecker.hide();
			periodicChecker = null;
		}
		if (agentCore != null) {
			agentCore.stop();
			agentCore = null;
			ServiceLog.logInfo("PROJX", logTag, "agent stopped");
		}
		// Cancels a screen-state check still pending from scheduleCheck.
		workDispatcher.remove(pollTask);
		if (authSession != null) {
			authSession.cancel();
		}
	}

	/**
	 * Code 0 stores the auth time, so startAgent skips auth for the rest of that day. Code 1 also
	 * notifies the UI, then falls through. Codes 1 and 2 reset the time to 0, so the next start
	 * authenticates again, and other codes change nothing.
	 */
	@Override
	public final void onResult(AuthResult result, long now) {
		ServiceLog.logInfo("PROJX", logTag, "AuthResult : " + result.code);
		switch (result.code) {
		case 0:
			AgentPrefs.setTimeB004(now);
			break;
		case 1:
			notifyError(result.message);
			// FALL THROUGH
		case 2:
			AgentPrefs.setTimeB004(0L);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a new Message with what set to 102 and the text as obj, and hands it to the UI
	 * scheduler.
	 */
	private void notifyError(String message) {
		Message msg = new Message();
		msg.what = 102;
		msg.obj = message;
		uiDispatcher.sendMessage(msg);
	}

	/**
	 * Forwards to the controller and drops the message when there is none.
	 */
	public final void handleMessage(Message msg) {
		if (agentController != null) {
			agentController.handleMessage(msg);
		}
	}
	/**
	 * schedules pollTask after 60 seconds
	 */
	final void scheduleCheck() {
		this.workDispatcher.postDelayed(pollTask, 60000L);
	}
	/**
	 * Reads the screen state at call time; startAgent uses it to seed screenOn.
	 */
	final boolean isScreenOn2() {
		PowerManager pm = (PowerManager) this.service.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
	/**
	 * Wraps the intent in a SYSTEM_EVENT status message and pushes it into the agent session with
	 * the values 524288 and 1024. It does nothing before startAgent has built the agent or after
	 * destroyAgent.
	 */
	void dispatchSystemEvent(Intent intent) {
		ServiceLog.logInfo("PROJX", logTag, "systemEvent: " + intent);
		AgentManager core = this.agentCore;
		if (core != null) {
			StatusMessage reporter = new StatusMessage(MessageType.SYSTEM_EVENT);
			reporter.setIntent(intent);
			AgentUpdateListener listener = core.getSession();
			listener.onUpdate(reporter, 524288, 1024);
		}
	}
	/**
	 * Result 1 stores the download URL, the release version and option B018, and stamps the check
	 * time. When isVersionChecked is set it also starts a message check with this as listener.
	 * Result 0 stores this build's own version with the options cleared. Result -1 does the same
	 * but stores -1 as the time, and checkVersion takes that as a reason to run a full check next
	 * time.
	 */
	@Override
	public final void onVersionCheckResult(int versionResult, String appDownloadFileUrl, Integer releaseVer, boolean isVersionChecked) {
		switch (versionResult) {
		case 1:
			AgentPrefs.setTextB019(appDownloadFileUrl);
			AgentPrefs.setCodeB020(releaseVer);
			AgentPrefs.setOptionB018(true);
			AgentPrefs.setTimeB021(System.currentTimeMillis());

			if (isVersionChecked && this.service != null) {
				AgentPrefs.setOptionB032(true);
				VersionMsgChecker versionMsgChecker = new VersionMsgChecker(this.service);
				versionMsgChecker.listener = this;

				versionMsgChecker.start(AgentConfig.getFullVersion(), AgentConfig.getVersionCode());
			} 
			else {
				AgentPrefs.setOptionB032(false);
			}
			break;
		case 0:
			AgentPrefs.setTextB019(AgentConfig.getFullVersion());
			AgentPrefs.setCodeB020(AgentConfig.getVersionCode());
			AgentPrefs.setOptionB018(false);
			AgentPrefs.setOptionB032(false);
			AgentPrefs.setTimeB021(System.currentTimeMillis());
			break;
		case -1:
			AgentPrefs.setTextB019(AgentConfig.getFullVersion());
			AgentPrefs.setCodeB020(AgentConfig.getVersionCode());
			AgentPrefs.setOptionB018(false);
			AgentPrefs.setOptionB032(false);
			AgentPrefs.setTimeB021(-1L);
			break;
		default:
			break;
		}
	}
	/**
	 * Result 0 stores the version only when both the messages and the version are non-null. Result
	 * -1 stores the literal text "null", which checkVersion treats like a missing value and
	 * queries again.
	 */
	@Override
	public final void onUpdateMsgResult(int updateResult, ArrayList updateMessage, String myVersion) {
		switch (updateResult) {
		case 0:
			if (updateMessage != null && myVersion != null) {
				AgentPrefs.setTextB034(myVersion);
			}
			break;
		case -1:
			AgentPrefs.setTextB034("null");
			break;
		default:
			break;
		}
	}
	/**
	 * The policy query always starts; the version logic after it runs only in trial builds that
	 * have a service.
	 */
	final void checkVersion() {
		BbPolicy.startPolicyQuery();
		if (AgentConfig.isTrial() && this.service != null) {
			long today = System.currentTimeMillis();
			long lastCheck = AgentPrefs.getTimeB021();
			// With a check time from today, only the message check may run, and only when B018 and
			// B032 are set and B034 is missing or "null". A time of -1 or from another day starts
			// a full VersionChecker run. For example, a check yesterday leads to a full check,
			// while a check earlier today with B034 "null" restarts only the message check.
			if (lastCheck != -1L && !DateUtil.isDifferentDay(today, lastCheck)) {
				if (AgentPrefs.isOptionB018()) {
					if (AgentPrefs.isOptionB032()) {
						String appDownloadFileUrl = AgentPrefs.getTextB034();
						if (appDownloadFileUrl == null || appDownloadFileUrl.compareTo("null") == 0) {
							VersionMsgChecker versionMsgChecker = new VersionMsgChecker(this.service);
							versionMsgChecker.listener = this;
							String versionname = AgentConfig.getFullVersion();
							Integer versioncode = Integer.valueOf(AgentConfig.getVersionCode());
							versionMsgChecker.start(versionname, versioncode);
						}
					}
				} else if (AgentConfig.isDebug()) {
					Logger.logDebug("PROJX", logTag, "VersionChecker check later");
				}
			} else {
				VersionChecker versionChecker = new VersionChecker(this.service);
				versionChecker.listener = this;
				String versionname = AgentConfig.getFullVersion();
				Integer versioncode = Integer.valueOf(AgentConfig.getVersionCode());
				versionChecker.start(versionname, versioncode);
			}
		}
	}
}
