/*
 * Activity that shows an on/off toggle for the agent service and routes user actions as messages
 * to messageCallback on the work scheduler, which posts view changes back to the main scheduler.
 * onCreate installs both callbacks before sending any message: a policy refresh at once, and a
 * view update after 3 seconds that re-sends itself every 3 seconds so the toggle keeps matching
 * the real service state. Starting and stopping the service also records that state in agent
 * preferences and starts the logger or schedules it to stop. The debug settings screen is started
 * for a result, and its return triggers another policy refresh.
 */
package com.lanverio.mao.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.app.base.APActivity;
import com.lanverio.app.base.APService;
import com.lanverio.app.base.NamedRunnable;
import com.lanverio.mao.db.AgentDatabase;
import com.lanverio.mao.device.DeviceInfo;
import com.lanverio.mao.device.RuntimeInfo;
import com.lanverio.mao.log.Logger;

public class DelegateActivity extends APActivity implements OnClickListener {
	
	/**
	 * The instance hash in the tag lets log lines from separate instances of this activity be told
	 * apart.
	 */
	final String logTag = "Delegate@" + Integer.toHexString(hashCode());
	
	ToggleButton agentSwitch;
	
	Context appContext;
	private TextView agentInfoView;
	private TextView appDataView;
	
	
	/**
	 * When either flag is true, the start-service and debug-settings messages are ignored;
	 * stopping the service does not check them.
	 */
	boolean busy;
	boolean locked;
	
	
//	----------------------------------------------------------------
	
	private final Callback serviceCallback = new Callback() 
	{ @Override public final boolean handleMessage(Message msg) 
	{	
		// Installed on the main scheduler; it consumes any message sent to it without acting,
		// returning true to mark it handled.
		return true;
	}};
	
	
//	----------------------------------------------------------------
	private static final int WHAT_START_SERVICE = 201;
	private static final int WHAT_STOP_SERVICE = 202;
	private static final int WHAT_UPDATE_VIEW = 203;
	private static final int WHAT_SHOW_MAIL_BOX = 303;
	private static final int WHAT_INQUIRE_DEVICE_INFO = 304;
	private static final int WHAT_SHOW_DEBUG_SETTINGS = 301;
	
	private static final int WHAT_REFRESH_POLICY = 205;
	
	private final Callback messageCallback = new Callback()
	{	
	@Override
	public final boolean handleMessage(Message msg) 
	{	
		// Each case is one action selected by msg.what; unknown codes fall to default and are
		// ignored, and every message is reported as handled.
		switch (msg.what)
		{	
		case WHAT_START_SERVICE:
			if (busy || locked) { break; }
			// The logger is started before the service is requested, and the on preference is set
			// only when startAgentService returns a component; a null result leaves the preference
			// unchanged and shows a toast instead.
			Logger.start(appContext);
			ComponentName componentName = 
				APService.startAgentService(appContext, "Delegate");
			if (componentName == null)
			{
				showToast("Failed to start service");
			}
			else
			{
				AgentPrefs.setOptionB001(true);
				Logger.logDebug("PROJX", logTag, 
					"startService: " + componentName);
			}
			break;
		case WHAT_STOP_SERVICE:
			// The preference reset, the cleared value and the scheduled logger stop run whatever
			// stopAgentService reports, so the switch state is recorded as off even if stopping
			// failed.
			boolean stopped = APService.stopAgentService(
					appContext, "Delegate");
			Logger.logDebug("PROJX", logTag, 
				"stopService: " + stopped);
			AgentPrefs.setOptionB001(false);
			AgentPrefs.setValueB005("");
			Logger.scheduleStop();
			break;
		case WHAT_SHOW_DEBUG_SETTINGS:
			if (busy || locked) { break; }
			// Request code 1 is the value onActivityResult matches to refresh the policy when this
			// screen returns; the extra carries the runtime start time under the key RuntimeInfo
			// supplies.
			startActivityForResult(
				new Intent(appContext, 
					DebugSettingsActivity.class)
			.putExtra(RuntimeInfo.getStartTimeText(), 
				RuntimeInfo.getStartTime()), 
					1);
			break;
		case WHAT_REFRESH_POLICY:
		{
			// when the switch is to be hidden, a running service is stopped
			final boolean hide = AgentPrefs.isConfigA003();
			// The stop is sent as a separate message rather than done inline, and only when the
			// preference says on and the service is actually running.
			if (hide && AgentPrefs.isOptionB001()) 
			{
				if (isServiceRunning())
				{
					getWorkScheduler().sendMessage(WHAT_STOP_SERVICE);
				}
			}
			// The visibility change is posted to the main scheduler rather than made here; hide is
			// final so the runnable can capture it.
			getMainScheduler().post(
			new NamedRunnable("Delegate") { 
			@Override public final void execute()
			{
				if (hide)
				{
					agentSwitch.setVisibility(View.GONE);
				}
				else
				{
					agentSwitch.setVisibility(View.VISIBLE);
				}
			}});
			
		}	break;
		case WHAT_UPDATE_VIEW:
		{	boolean serviceRunning = isServiceRunning();
			// Only a mismatch posts an update, e.g. toggle checked while the service is no longer
			// running sets it unchecked; a match posts nothing.
			if (agentSwitch.isChecked() != serviceRunning)
			{
				Logger.logDebug("PROJX", logTag, 
						"service " + serviceRunning);
				// Copied into a final local so the anonymous runnable can capture it.
				final boolean newStatus = serviceRunning;
				getMainScheduler().post(
				new NamedRunnable("Delegate") { @Override public final void execute()
				{
					agentSwitch.setChecked(newStatus);
				}});
			}
			// Rescheduling itself after 3000 ms keeps this polling loop going after the first
			// delayed message from onCreate.
			getWorkScheduler().sendMessageDelayed(WHAT_UPDATE_VIEW, 
					3000L);
		}	break;
		case WHAT_SHOW_MAIL_BOX:
			startActivity(new Intent(appContext, 
					MailBoxActivity.class));
			break;
		case WHAT_INQUIRE_DEVICE_INFO:
			// Builds a newline-separated list of build and telephony identifiers and shows it in a
			// dialog titled Information; the last line, AID, has no trailing newline.
			String deviceInfo = "";
			deviceInfo += "MANUFACTURER: " + Build.MANUFACTURER + "\n";
			deviceInfo += "MODEL: " + Build.MODEL + "\n";
			deviceInfo += "RELEASE: " + Build.VERSION.RELEASE + "\n";
			deviceInfo += "SDK_INT: " + Build.VERSION.SDK_INT + "\n";
			deviceInfo += "IMEI: " + DeviceInfo.getDeviceId2() + "\n";
			deviceInfo += "IMSI: " + DeviceInfo.getSubscriberId() + "\n";
			deviceInfo += "Phone: " + DeviceInfo.getLine1Number() + "\n";
			deviceInfo += "Operator: " + DeviceInfo.getNetworkOperatorName() + "\n";
			deviceInfo += "AID: " + DeviceInfo.getAndroidId();
			showAlertDialog(deviceInfo, "Information");
			break;
		default: break;
		}
		return true;
	}};
	
//	----------------------------------------------------------------
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
		case R.id.buttonAgentSwitch:
			Logger.logDebug("PROJX", logTag, ".onClick: " 
				+ agentSwitch.getText().toString());
			// A ToggleButton has already flipped its state when onClick runs, so the checked state
			// is the state the user asked for.
			if (agentSwitch.isChecked() == true)
			{
				getWorkScheduler().sendMessage(WHAT_START_SERVICE);
			}
			else
			{
				getWorkScheduler().sendMessage(WHAT_STOP_SERVICE);
			}
			break;
		}
	}
	
	
//	----------------------------------------------------------------
	
	@Override
	public final String getActivityName() { return "Delegate"; }
//	----------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mao_delegate);
		Intent intent = getIntent();
		boolean fromNotification = 
			RuntimeInfo.isDebugMode();
		appContext = getApplicationContext();
		// The callbacks are set before the first messages are sent so the refresh and update
		// messages reach messageCallback.
		getMainScheduler().setCallback(serviceCallback);
		getWorkScheduler().setCallback(messageCallback);
		
		getWorkScheduler().sendMessage(
				WHAT_REFRESH_POLICY);
		
		getWorkScheduler().sendMessageDelayed(
				WHAT_UPDATE_VIEW, 3000L);
		
		agentInfoView = (TextView)findViewById(R.id.textViewAgentInfo);
		agentSwitch = (ToggleButton)findViewById(R.id.buttonAgentSwitch);
		agentSwitch.setOnClickListener(this);
		// The initial toggle state comes straight from the service check; later changes come from
		// the polling update.
		agentSwitch.setChecked(isServiceRunning());
		
		appDataView = (TextView)findViewById(R.id.textAppDataInfo);
	}
	
	
//	----------------------------------------------------------------
	
	@Override
	protected void onStart() {
		super.onStart();
		// The database is initialized each time the activity becomes visible and its changes are
		// flushed in onStop.
		AgentDatabase.getInstance().initialize(appContext);
		runOnUiThread(new NamedRunnable("Delegate") {
				@Override
				protected final void execute() {
				}
	    	});
	}
	
	
//	----------------------------------------------------------------
	
	@Override
	protected void onStop() {
		super.onStop();
		AgentDatabase.getInstance().flushChanges();
	}
	
	
//	----------------------------------------------------------------
	
	@Override
	protected void onResume() {
		super.onResume();
		// Title and info text show the display version with a fixed API suffix, set again on every
		// resume.
		String info = AgentConfig.getDisplayVersion() 
			+ " - API 2.6.2";
		setTitle(info);
		agentInfoView.setText(info);
	}
	
	
//	----------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.mao_delegate_menu, menu);
		return true;
	}
	
	
//	----------------------------------------------------------------
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
		case R.id.menu_settings:
			// Each item only sends a message; the screen or dialog itself is opened by
			// messageCallback.
			getWorkScheduler().sendMessage(WHAT_SHOW_DEBUG_SETTINGS);
			break;
		case R.id.menu_email:
			getWorkScheduler().sendMessage(WHAT_SHOW_MAIL_BOX);
			break;
		case R.id.menu_info:
			getWorkScheduler().sendMessage(WHAT_INQUIRE_DEVICE_INFO);
			break;
		}
		return false;
	}
	
	
//	----------------------------------------------------------------
	
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode,
			Intent data)
	{
		// Only request code 1, used for the debug settings screen, is handled; the result code and
		// data are not read.
		switch (requestCode)
		{
		case 1:
			getWorkScheduler().sendMessage(
				WHAT_REFRESH_POLICY);
			break;
		}
	}
	
	
//	----------------------------------------------------------------
	
	final boolean isServiceRunning()
	{
		// Checks by the service class name from AgentConfig, using the application context stored
		// in onCreate.
		return APService.isServiceRunning(appContext, 
				AgentConfig.getAgentServiceClassName());
	}
	
	
//	----------------------------------------------------------------
	
}
