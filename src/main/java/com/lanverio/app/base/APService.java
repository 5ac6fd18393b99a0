/*
 * Abstract base for the app's background services: it owns a main-thread and a worker-thread
 * TaskScheduler, sets up config, logging, analytics and error reporting, and posts ongoing
 * notifications. initialize() starts both schedulers and fetches the NotificationManager, and
 * shutdown(reason) stops them and releases the reporters. Between them the two methods keep start
 * and stop counters in AgentPrefs, using a stored start time to tell whether the previous run
 * ended through shutdown. Static helpers start and stop the AgentX service and check for a running
 * service by class name.
 */
package com.lanverio.app.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lanverio.agent.sdk.Types;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.carrot.CarrotWidget;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.log.ServiceEvent;
import com.lanverio.mao.log.ServiceEventLog;
import com.lanverio.mao.log.ServiceLog;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.service.AgentX;

@SuppressLint("Registered")
public abstract class APService extends Service
{
	/**
	 * Per-instance log tag; the hex identity hash tells apart log lines from different instances
	 * of the service.
	 */
	private final String tag = "APService@" + Integer.toHexString(hashCode());

	/**
	 * 메인 쓰레드에서 실행할 작업을 메시지를 이용해 예약하고 실행하는 핸들러
	 *
	 * @see TaskScheduler
	 */
	private TaskScheduler mainHandler;
	
	/**
	 * Worker 쓰레드에서 실행할 작업을 메시지를 이용해 예약하고 실행하는 핸들러
	 * 
	 * @see TaskScheduler
	 */
	private TaskScheduler workHandler;

	/**
	 * Called from the constructor to name both schedulers, so an override runs before the
	 * subclass's own fields are initialised and must not depend on them.
	 */
	public abstract String getServiceTag();

	public final TaskScheduler getMainHandler()
	{
		return mainHandler;
	}

	protected final TaskScheduler getWorkHandler()
	{
		return workHandler;
	}

	/**
	 * 서비스 생성자. 각 핸들러들의 초깃값을 할당한다.
	 */
	public APService()
	{
		super();

		mainHandler = new TaskScheduler(ThreadType.MAIN, getServiceTag());
		workHandler = new TaskScheduler(ThreadType.WORK, getServiceTag());
	}

	private long startTime;
	private NotificationManager notificationManager;

	/**
	 * 서비스 생성시 공통적인 초기화 루틴.
	 */
	protected void initialize()
	{
		AgentConfig.isLegacyDisabled();
		// Kept for showNotification and cancelNotification, which do nothing until this has run.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		final Context context = getApplicationContext();
		AgentConfig.initialize(context);

		Logger.start(context);
		ServiceLog.logDebug("PROJX", tag, "\n\n");

		AnalyticsReporter.start(context);
		if (AgentConfig.isDebug()) {
			ServiceLog.logInfo("PROJX", tag, ".create: "+ AgentConfig.getUserAgentWithPackage());
		}

		// Routes DebugReporter reports to ServiceExceptionReporter, which shows them only in debug
		// builds.
		DebugReporter.setListener(new ServiceExceptionReporter(this));

		// The schedulers are created in the constructor but started only here.
		mainHandler.start();
		workHandler.start();

		AgentPrefs.incrementCounterD010();

		// A nonzero stored start time means an earlier initialize was not followed by shutdown,
		// which resets it to 0, and D012 counts those runs.
		final long time = AgentPrefs.getTimeB006();
		if (0 != time) {
			AgentPrefs.incrementCounterD012();
		}

		// Kept in startTime so shutdown can compare it with the stored value.
		startTime = System.currentTimeMillis();
		AgentPrefs.setTimeB006(startTime);
		AgentPrefs.setCounterD001(startTime);
		AgentPrefs.setOptionB038(false);

		ServiceEventLog.recordSelection(ServiceEvent.CREATED, context, "");
	}

	/**
	 * 서비스 종료시 공통적으로 호출되는 루틴. 핸들러를 멈추고 리포터와 로그를 정리한다.
	 *
	 * @param reason 서비스 종료 사유
	 */
	protected void shutdown(String reason)
	{
		try {
			if (AgentConfig.isDebug()) {
				ServiceLog.logInfo("PROJX", tag, ".destroy("+ reason +"): "+ AgentConfig.getUserAgentWithPackage());
			}

			AgentPrefs.incrementCounterD011();

			// If the stored time no longer equals this instance's startTime, another initialize or
			// a reset changed it during this run, and D013 counts that.
			final long time = AgentPrefs.getTimeB006();
			if (startTime != time) {
				AgentPrefs.incrementCounterD013();
			}

			// Zero marks a completed shutdown for the next initialize to see.
			AgentPrefs.setTimeB006(0);
			AgentPrefs.setCounterD002(System.currentTimeMillis());

			ServiceEventLog.recordSelection(ServiceEvent.DESTROYED, getApplicationContext(), "");

			mainHandler.stop();
			workHandler.stop();

			AnalyticsReporter.stop();

			Logger.scheduleStop();
			DebugReporter.clear();
		}
		catch (Throwable error) {
			// A failure skips the remaining cleanup steps and is reported instead of thrown.
			DebugReporter.reportError(tag, error, 1020000000L);
		}

		System.gc();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not offered; clients can only start the service.
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (AgentConfig.isDebug()) {
			ServiceLog.logInfo("PROJX", tag, ".onDestroy");
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (AgentConfig.isDebug()) {
			ServiceLog.logInfo("PROJX", tag, ".finalize");
		}
		super.finalize();
	}

	@Override
	public void onLowMemory()
	{
		try {
			if (AgentConfig.isDebug()) {
				ServiceLog.logWarn("PROJX", tag, ".onLowMemory");
			}
			super.onLowMemory();
		}
		catch (Throwable error) {
			DebugReporter.reportError(tag, error, 1020000000L);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Stays null when no intent is delivered, which can happen on a START_STICKY restart, and
		// is then logged as the text "null".
		String client = null;
		try {
			if (intent != null) {
				client = intent.getStringExtra("client");

				final String action = intent.getAction();
				final Context context = getApplicationContext();
				// Starts AgentX for this client only for the CARROT action and only while no
				// CarrotWidget is placed.
				if (client != null && "lanverio.intent.action.CARROT".equals(action) && ! CarrotWidget.hasWidgets(context)) {
					AgentLog.logDebug("PROJX", tag, "carrot widget, APService.java, onStartCommand(), intent : " + intent.getAction() + "/" + getApplicationContext());
					startAgentService(getApplicationContext(), intent.getStringExtra("client"));
				}
			}

			ServiceEventLog.recordSelection(ServiceEvent.X_SERVICE, this, client +" "+ flags +" "+ startId);
			if (AgentConfig.isDebug()) {
				ServiceLog.logInfo("PROJX", tag, ".onStartCommand("+ intent +","+ flags +","+ startId +") "+ client);
			}
		}
		catch (Throwable error) {
			DebugReporter.reportError(tag, error, 1020000000L);
		}
		// Returned even after an error, so the system recreates the service if it is killed.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		try {
			if (AgentConfig.isDebug()) {
				ServiceLog.logInfo("PROJX", tag, ".onUnbind("+ intent +")");
			}
		}
		catch (Throwable error) {
			DebugReporter.reportError(tag, error, 1020000000L);
		}
		// Returning false means onRebind is not called for later binds.
		return false;
	}

	@Override
	public void onRebind(Intent intent)
	{
		try {
			if (AgentConfig.isDebug()) {
				ServiceLog.logInfo("PROJX", tag, ".onRebind("+ intent +")");
			}
			super.onRebind(intent);
		}
		catch (Throwable error) {
			DebugReporter.reportError(tag, error, 1020000000L);
		}
	}

	public final void showNotification(NotificationConfig config)
	{
		if (notificationManager != null) {
			final Intent contentIntent = config.contentIntent;
			// Builds an ongoing notification whose priority is flags with the lowest bit set, so
			// flags 0 gives 1 and flags 16 gives 17.
			final Notification.Builder builder = new Notification.Builder(this)
					.setContentTitle(config.title)
					.setContentText(config.text)
					.setSmallIcon(config.iconRes)
					.setPriority(config.flags | 1)
					.setOngoing(true);
			// setShowWhen exists from API 17; older versions get a zero timestamp instead.
			if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
				builder.setShowWhen(false);
			}
			else {
				builder.setWhen(0L);
			}
			// flags 값이 16인 경우에만 터치시 자동으로 닫힘
			if (config.flags == 16) {
				builder.setAutoCancel(true);
			}
			else {
				builder.setAutoCancel(false);
			}
			if (contentIntent != null) {
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per matching
				// intent and replaces its extras on each call.
				final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
			}
			// Posting again with the same id replaces the earlier notification.
			notificationManager.notify(config.notificationId, builder.build());
		}
	}

	public final void cancelNotification(int notificationId)
	{
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}

	public static ComponentName startAgentService(Context context, String client)
	{
		final Intent intent = new Intent(context, AgentX.class);
		// The timestamp extra is keyed by the enum constant's name.
		intent.putExtra(Types.Extra.AGENT_TIMESTAMP.name(), System.currentTimeMillis());
		intent.putExtra("client", client);
		return context.startService(intent);
	}

	public static boolean stopAgentService(Context context, String client)
	{
		final Intent intent = new Intent(context, AgentX.class);
		intent.putExtra("client", client);
		// True only if a matching running service was found and stopped.
		return context.stopService(intent);
	}

	public static boolean isServiceRunning(Context context, String serviceName)
	{
		final ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		if (manager != null) {
			// Integer.MAX_VALUE asks for every running service; the match is on the fully
			// qualified class name, and a null name never matches.
			for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
				final String className = info.service.getClassName();
				if (className != null && serviceName != null && className.equals(serviceName)) {
					return true;
				}
			}
		}
		return false;
	}
}
