/*
 * Hosts a single MyfiFragment under a header with a white title bar and a back button. It reports
 * page enter and exit for PageName.SettingMyFi to AnalyticsReporter from onStart and onStop.
 */
package com.lanverio.cleanwifi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanverio.app.base.APFragmentActivity;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.myfi.MyfiFragment;

public class MyFiActivity extends APFragmentActivity {

	/**
	 * The hex hash code keeps log lines from separate instances apart.
	 */
	private final String tag = "MyFiActivity@" + Integer.toHexString(hashCode());
	
	@Override
	public final String getActivityName() {
		return "MyFiActivity";
	}

	private ImageButton backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_myfi);
		
		try {
			TextView pageTitle = (TextView) findViewById(R.id.page_top_tv);
			pageTitle.setText(R.string.setting_myfi);
			pageTitle.setBackgroundResource(R.color.white);
			backButton = (ImageButton) findViewById(R.id.arrow_back_bt);
			backButton.setOnClickListener(backClickListener);
			
			// With a saved bundle, the fragment manager restores the earlier MyfiFragment, so
			// adding one again would put a second copy in page_container.
			if (savedInstanceState == null) {
				Fragment f = new MyfiFragment();
				getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.page_container, f)
					.commit();
	        }
		}catch(Throwable t) {
			// A failure while building the header or adding the fragment is logged, and the
			// activity stays open.
			Logger.logErrorTrace("PROJX", tag, t);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EventLogger.getInstance(this);
		AnalyticsReporter.addDebugReport(EventLogger.pageEnter(PageName.SettingMyFi).toMap());
	}
	@Override
	protected void onStop() {
		EventLogger.getInstance(this);
		AnalyticsReporter.addDebugReport(EventLogger.pageExit(PageName.SettingMyFi).toMap());
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The listener was built with this activity, so it is cleared before destruction.
		backButton.setOnClickListener(null);
		super.onDestroy();
	}
	
	private View.OnClickListener backClickListener = new MyFiCloseListener(this);
}
