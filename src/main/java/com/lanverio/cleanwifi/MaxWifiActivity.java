/*
 * Settings screen with one switch tied to the option stored by AgentPrefs.setOptionXC3, alongside
 * the system's always-available Wi-Fi scanning. updateSwitches sets the switch from device
 * support, WifiManager.isScanAlwaysAvailable and the stored option, and forces the option to false
 * where scanning can't be used. When request code 200 returns RESULT_OK, a progress dialog is
 * shown, a DismissDialogTask is posted for 5000 ms later, and the option is set to true and
 * reported. showScanAlwaysOffDialog builds the prompt whose buttons go to ScanRequestCallback and
 * DialogConfirmCallback.
 */
package com.lanverio.cleanwifi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanverio.cleanwifi.ui.SimpleDialogFragment;
import com.lanverio.app.base.APFragmentActivity;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.Logger;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.util.TextCleaner;
import com.lanverio.mao.ui2.views.SwitchButton;

public class MaxWifiActivity extends APFragmentActivity {

	final String tag3 = "MaxWifiActivity@" + Integer.toHexString(hashCode());
	
	@Override
	public final String getActivityName() {
		return "MaxWifiActivity";
	}

	// Asks the user to turn on always-available Wi-Fi scanning
	static void showScanAlwaysOffDialog(MaxWifiActivity activity) {
		// A new dialog is built on each call. Html.fromHtml renders the markup in the description
		// string, and a touch outside the dialog does not close it.
		SimpleDialogFragment dialog = new SimpleDialogFragment();
		dialog.setTitle(activity.getString(R.string.notice));
		dialog.setSpannedMessage(Html.fromHtml(activity.getString(R.string.auto_wifi_scanalways_off_desc)));
		dialog.setOkText(activity.getString(R.string.auto_wifi_scanalways_enable));
		dialog.setCancelText(activity.getString(R.string.cancel));
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setActionListener(new ScanRequestCallback(activity));
		dialog.setDismissListener(new DialogConfirmCallback(activity));
		dialog.show(activity.getSupportFragmentManager(), "DialogScanAlwaysOff");
	}
	
	private ImageButton backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_maxwifi);
		
		try {
			TextView pageTitle = (TextView) findViewById(R.id.page_top_tv);
			pageTitle.setText(R.string.wi_fi_max);
			pageTitle.setBackgroundResource(R.color.white);
			backButton = (ImageButton) findViewById(R.id.arrow_back_bt);
			backButton.setOnClickListener(backClickListener);
			
			// Created once here and reused: it is shown from onActivityResult and dismissed at the
			// end of updateSwitches.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.wait_please));
			
			recommendSwitch = (SwitchButton) findViewById(R.id.recommend_wifi_sw);
			
		}catch(Throwable t) {
			Logger.logErrorTrace("PROJX", tag3, t);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// updateSwitches runs before the listener is attached, so on the first start its
		// setChecked calls do not reach recommendCheckedListener.
		updateSwitches();
		recommendSwitch.setOnCheckedChangeListener(recommendCheckedListener);
		recommendSwitch.setOnTouchListener(switchTouchListener);
		EventLogger.getInstance(this);
		AnalyticsReporter.addDebugReport(EventLogger.pageEnter(PageName.SettingMaxWiFi).toMap());
	}
	@Override
	protected void onStop() {
		EventLogger.getInstance(this);
		AnalyticsReporter.addDebugReport(EventLogger.pageExit(PageName.SettingMaxWiFi).toMap());
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		backButton.setOnClickListener(null);
		super.onDestroy();
	}

	private View.OnClickListener backClickListener = new MaxWifiCloseListener(this);

	ProgressDialog progressDialog;
	
	boolean updatingSwitches = false;
	
	private View.OnTouchListener switchTouchListener = new MaxWifiTouchListener(this);
	protected CompoundButton.OnCheckedChangeListener scanCheckedListener = new OpenWifiCheckListener(this);
	protected CompoundButton.OnCheckedChangeListener recommendCheckedListener = new RecommendWifiCheckListener(this);
	

	private SwitchButton recommendSwitch;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Logger.logDebug("PROJX", tag3, "onActivityResult " + requestCode + " " + resultCode);
        switch (requestCode) {
	    	// Only request code 200 is handled; every code still reaches super. The option is
	    	// written at once, while the progress dialog is still showing.
	    	case 200:
	    		if (resultCode == Activity.RESULT_OK) {
	    			progressDialog.show();
	    			getMainScheduler().postDelayed(new DismissDialogTask(this), 5000);
	            	setScanAlways(true);
	            }
	    		break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Stores the option and reports the new value through EventLogger.recommandWifi.
	 */
	final void setScanAlways(boolean always) {
        AgentPrefs.setOptionXC3(always);
        EventLogger.getInstance(this);
        AnalyticsReporter.addDebugReport(EventLogger.recommandWifi(always).toMap());
	}

	/**
	 * isScanAlwaysAvailable needs API 18. It is reached only after
	 * TextCleaner.isScanAlwaysSupported() returns true.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	final void updateSwitches() {
    	Logger.logDebug("PROJX", tag3, "updateSwitches");
        updatingSwitches = false;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        
        // There are three cases. If scanning is unsupported, the switch is disabled and off. If it
        // is supported but the system setting is off, the switch is enabled but off. Otherwise the
        // switch shows the stored option. In the first two cases the stored option is reset to
        // false.
        if (!TextCleaner.isScanAlwaysSupported()) {
        	recommendSwitch.setEnabled(false);
        	recommendSwitch.setChecked(false);
        	AgentPrefs.setOptionXC3(false);
        } else if (!wifiManager.isScanAlwaysAvailable()) {
        	recommendSwitch.setChecked(false);
        	AgentPrefs.setOptionXC3(false);
        	recommendSwitch.setEnabled(true);
        } else {
        	recommendSwitch.setChecked(AgentPrefs.isOptionXC3());
        	recommendSwitch.setEnabled(true);
        }
		// Dismissing has no effect when the dialog is not showing, so this line runs on every
		// update.
		progressDialog.dismiss();
	}
}
