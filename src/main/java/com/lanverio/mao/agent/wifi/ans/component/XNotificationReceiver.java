/*
 * Routes taps on the app's notifications into local broadcasts and analytics events. The
 * xnotification.receiver extra names the notification. Recommend, auth and paused taps each send
 * recommand.dialog with an integer result: the user's decision, 3 or 2, matching the cases handled
 * by RecommendResultReceiver. The carrot toggle sends CarrotExtra.toggle = 1 on
 * carrot.notification. Auth and paused taps always enable AnalyticsReporter, start a new
 * EventLogger session and add one report. A recommend tap does this only for decision 1, and the
 * toggle never does.
 */
package com.lanverio.mao.agent.wifi.ans.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.lanverio.cleanwifi.EventLogger;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.report.AnalyticsReporter;

public class XNotificationReceiver extends BroadcastReceiver {
	
	private final String logTag = "XNotificatorReceiver@" + Integer.toHexString(hashCode());
	private Context context;
	/**
	 * Not reset at the start of onReceive. An intent without the extra is routed by the name from
	 * an earlier call on the same instance, or by nothing while the name is null.
	 */
	private String receiverName = null;
	private int decision;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		if(intent != null && intent.hasExtra("xnotification.receiver")) {
			this.receiverName = intent.getStringExtra("xnotification.receiver");
		}
		
		if (AgentConfig.isDebug()) {
			AgentLog.logDebug("PROJX", logTag, "Received : " + this.receiverName);
		}
		
		if ("recommend.filter".equals(this.receiverName)) {
			// The decision is forwarded unchanged as the result: 0 leads to Cancel and 1 to
			// Connect in RecommendResultReceiver.
			this.decision = intent.getExtras().getInt("user.decision");
			
			if (AgentConfig.isDebug()) {
				AgentLog.logDebug("PROJX", logTag, 
						"RECOMMEND_FILTER : " + this.decision);
			}
			
			int result = this.decision;
			
			Intent intentResult = new Intent("recommand.dialog");
			intentResult.putExtra("result", result);
			LocalBroadcastManager.getInstance(this.context.getApplicationContext())
					.sendBroadcast(intentResult);
			
			if (this.decision == 1) {
				//Log Report : YES
				AnalyticsReporter.enable();
				EventLogger.getInstance(this.context).newSession();
				AnalyticsReporter.addUbReport(EventLogger.recommandWifiConnect().toMap());	
			}
		
		} else if("need.auth.filter".equals(this.receiverName)) {
			// FLAG_ACTIVITY_NEW_TASK is required because the browser is started from a receiver
			// context rather than an activity.
			Uri uri = Uri.parse("http://www.google.com");
			Intent intentAuth = new Intent(Intent.ACTION_VIEW, uri);
			intentAuth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intentAuth);
			
			Intent intentResult = new Intent("recommand.dialog");
			// Result 3 leads RecommendResultReceiver to call control.onConnected.
			intentResult.putExtra("result", 3);
			LocalBroadcastManager.getInstance(this.context.getApplicationContext())
				.sendBroadcast(intentResult);
			
			//Log Report :NEEDAUTH
			AnalyticsReporter.enable();
			EventLogger.getInstance(this.context).newSession();
			AnalyticsReporter.addUbReport(EventLogger.gotoWifiCertification().toMap());	
	
		} else if("recommend.paused.filter".equals(this.receiverName)) {
			Intent intentResult = new Intent("recommand.dialog");
			// Result 2 leads RecommendResultReceiver to call connector.onUserOn and
			// control.onFinished.
			intentResult.putExtra("result", 2);
			LocalBroadcastManager.getInstance(this.context.getApplicationContext())
				.sendBroadcast(intentResult);
			
			//Log Report : PAUSED
			AnalyticsReporter.enable();
			EventLogger.getInstance(this.context).newSession();
			AnalyticsReporter.addUbReport(EventLogger.autoConnectionResume().toMap());	
			
		} else if("carrot.toggle.filter".equals(this.receiverName)) {
			Intent intentResult = new Intent("carrot.notification");
			// The toggle always sends 1, whatever the current carrot state, and records no
			// analytics.
			int result = 1;
			intentResult.putExtra("CarrotExtra.toggle", result);
			LocalBroadcastManager.getInstance(this.context.getApplicationContext())
				.sendBroadcast(intentResult);
		}
	} 
	
}
