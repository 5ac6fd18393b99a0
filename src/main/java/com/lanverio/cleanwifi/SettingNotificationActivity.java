/*
 * Settings screen for four notification and overlay switches, each backed by an AgentPrefs option.
 * onCreate finds the views and hides the sections that TextCleaner's feature checks rule out.
 * onStart loads each switch from its preference, dims the rows whose switch is off, and then
 * attaches the touch and checked-change listeners. onStop reports page exit and detaches the same
 * listeners, so listeners are live only between onStart and onStop. The listener objects are built
 * once per activity and receive this activity, which is why the switches and row views are
 * package-visible.
 */
package com.lanverio.cleanwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanverio.app.base.APActivity;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.report.AnalyticsReporter;
import com.lanverio.mao.ui2.util.TextCleaner;

public class SettingNotificationActivity extends APActivity {

	@Override
	public final String getActivityName() {
		return "SettingNotificationActivity";
	}

	private ImageButton backButton;
	private CheckBox overlayDisconnSwitch;
	private CheckBox overlayBoostSwitch;
	private CheckBox overlayAutoconnSwitch;
	CheckBox notificationSwitch;
	View notiIconGroup;
	View overlayDisconnGroup;
	View overlayBoostGroup;
	View overlayAutoconnGroup;
    
	/**
	 * Adding the hash code to the log tag tells apart log lines from separate instances of this
	 * screen.
	 */
	final String TAG = "SettingNotificationActivity@" + Integer.toHexString(hashCode());
	
	boolean isNotificationChanged = false;
	boolean isOverlayBoostChanged = false;
	boolean isOverlayDisconnChanged = false;
	boolean isOverlayAutoconnChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notification);

		((TextView) findViewById(R.id.page_top_tv)).setText(R.string.setting_notifications);

		backButton = (ImageButton) findViewById(R.id.arrow_back_bt);
		notificationSwitch = (CheckBox) findViewById(R.id.notification_sw);
		overlayDisconnSwitch = (CheckBox) findViewById(R.id.overlay_disconn_sw);
		overlayBoostSwitch = (CheckBox) findViewById(R.id.overlay_boost_sw);
		overlayAutoconnSwitch = (CheckBox) findViewById(R.id.overlay_autoconn_sw);
		notiIconGroup = findViewById(R.id.noti_icon_group);
		overlayDisconnGroup = findViewById(R.id.overlay_disconn_group);
		overlayBoostGroup = findViewById(R.id.overlay_boost_group);
		overlayAutoconnGroup = findViewById(R.id.overlay_autoconn_group);

		if ( !TextCleaner.isFeatureG5() ) { // G5 이외 통신사 알림부 삭제
			findViewById(R.id.notif_g5).setVisibility(View.GONE);
		}
		if ( !TextCleaner.isFeatureG4( this )) {
			findViewById(R.id.notif_g4).setVisibility(View.GONE);
		}
	}

	/**
	 * Built once at construction and attached again on every onStart.
	 */
	private View.OnClickListener backClickListener = new SettingNotificationBackListener(this);

	// destroy 혹은 stop상태에서 clear필요
	@Override
	protected void onStart() {
		// The states are loaded while no checked-change listener is attached, because onStop
		// removed them and they are only added below. Setting the checks here therefore does not
		// trigger the toggle handlers.
		notificationSwitch.setChecked(AgentPrefs.isOptionX100());
		overlayDisconnSwitch.setChecked(AgentPrefs.isOptionX101());
		overlayBoostSwitch.setChecked(AgentPrefs.isOptionX102());
		overlayAutoconnSwitch.setChecked(AgentPrefs.isOptionX114());

		// A row whose switch is on shows at full alpha, and a row whose switch is off is dimmed to
		// half.
		notiIconGroup.setAlpha(notificationSwitch.isChecked() ? 1.0f : 0.5f);
		overlayDisconnGroup.setAlpha(overlayDisconnSwitch.isChecked() ? 1.0f : 0.5f);
		overlayBoostGroup.setAlpha(overlayBoostSwitch.isChecked() ? 1.0f : 0.5f);
		overlayAutoconnGroup.setAlpha(overlayAutoconnSwitch.isChecked() ? 1.0f : 0.5f);

		// Each switch gets the shared touch listener plus its own checked-change listener. onStop
		// removes exactly this set.
		backButton.setOnClickListener(backClickListener);
		overlayDisconnSwitch.setOnTouchListener(switchTouchListener);
		overlayDisconnSwitch.setOnCheckedChangeListener(overlayDisconnCheckedListener);
		notificationSwitch.setOnTouchListener(switchTouchListener);
		notificationSwitch.setOnCheckedChangeListener(notificationCheckedListener);
		overlayBoostSwitch.setOnTouchListener(switchTouchListener);
		overlayBoostSwitch.setOnCheckedChangeListener(overlayBoostCheckedListener);
		overlayAutoconnSwitch.setOnTouchListener(switchTouchListener);
		overlayAutoconnSwitch.setOnCheckedChangeListener(overlayAutoconnCheckedListener);

		// ubtrack begin
		EventLogger.getInstance(this);
		// EventLogger.getInstance is called with this activity before the static pageEnter builder
		// creates the report.
		AnalyticsReporter.addUbReport(EventLogger.pageEnter(PageName.SettingNoti).toMap());
		super.onStart();
	}

	@Override
	protected void onStop() {
		EventLogger.getInstance(this);
		// The page-exit report pairs with the page-enter report in onStart, so each visible period
		// is reported once.
		AnalyticsReporter.addUbReport(EventLogger.pageExit(PageName.SettingNoti).toMap());
		// The listeners are detached in onStop, so preference changes made elsewhere while the
		// screen is stopped are only reflected by the next onStart reload.
		backButton.setOnClickListener(null);
		overlayDisconnSwitch.setOnTouchListener(null);
		overlayDisconnSwitch.setOnCheckedChangeListener(null);

		notificationSwitch.setOnTouchListener(null);
		notificationSwitch.setOnCheckedChangeListener(null);

		overlayBoostSwitch.setOnTouchListener(null);
		overlayBoostSwitch.setOnCheckedChangeListener(null);

		overlayAutoconnSwitch.setOnTouchListener(null);
		overlayAutoconnSwitch.setOnCheckedChangeListener(null);
		super.onStop();
	}
	
	/**
	 * One touch listener instance is shared by all four switches.
	 */
	private View.OnTouchListener switchTouchListener = new NotificationSwitchTouchListener(this);

	private CompoundButton.OnCheckedChangeListener notificationCheckedListener = new NotificationToggleListener(this);
	private CompoundButton.OnCheckedChangeListener overlayDisconnCheckedListener = new OverlayDisconnectToggleListener(this);
	private CompoundButton.OnCheckedChangeListener overlayBoostCheckedListener = new OverlayBoostToggleListener(this);
	
	private CompoundButton.OnCheckedChangeListener overlayAutoconnCheckedListener = new OverlayAutoConnectToggleListener(this);
}
