/*
 * Shows a static about layout with a back button, and reports page enter and exit for
 * PageName.SettingAbout from onStart and onStop.
 */
package com.lanverio.cleanwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lanverio.app.base.APActivity;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;

public class SettingAboutActivity extends APActivity {

	private final String tag = "SettingAboutActivity@" + Integer.toHexString(hashCode());
	
	@Override
	public final String getActivityName() {
		return "SettingAboutActivity";
	}
	
	private ImageButton backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_about);
		
		backButton = (ImageButton) findViewById(R.id.arrow_back_bt);
	}
	
	@Override
	protected void onStart() {
		try {
			// The listener is set on every start, before super.onStart. Errors here and in onStop
			// are logged, so reporting failures do not stop the lifecycle call.
			backButton.setOnClickListener(backClickListener);
			EventLogger.getInstance(this);
			AnalyticsReporter.addDebugReport(EventLogger.pageEnter(PageName.SettingAbout).toMap());
		}catch(Throwable t) {
			Logger.logErrorTrace("PROJX", tag, t);
		}
		super.onStart();
	}
	@Override
	protected void onStop() {
		try {
			EventLogger.getInstance(this);
			AnalyticsReporter.addDebugReport(EventLogger.pageExit(PageName.SettingAbout).toMap());
		}catch(Throwable t) {
			Logger.logErrorTrace("PROJX", tag, t);
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// This clears the listener that was set in onStart; backButton is assigned in onCreate, so
		// it exists here.
		backButton.setOnClickListener(null);
		super.onDestroy();
	}

	private View.OnClickListener backClickListener = new SettingAboutBackListener(this);
}
