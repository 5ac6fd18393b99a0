package com.lanverio.mao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanverio.app.base.AppPreferences;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.log.LogBuildTestSupport;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		LogBuildTestSupport.stopLogger();
		setCommercial(true);
	}

	private static void setCommercial(boolean on) throws Exception {
		Field field = AgentConfig.class.getDeclaredField("commercial");
		field.setAccessible(true);
		field.setBoolean(null, on);
	}

	/** Waits for work-scheduler results, running what they post to the main thread. */
	private static <T> T await(Callable<T> probe) throws Exception {
		long end = System.nanoTime() + 5_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	private List<Intent> collect(String action) {
		final List<Intent> received = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
		return received;
	}

	@Test
	public void agentConsoleToggleStartsTheAgentAndItsMenuOpensTheScreens() throws Exception {
		ActivityController<DelegateActivity> controller = Robolectric.buildActivity(DelegateActivity.class).setup();
		final DelegateActivity activity = controller.get();
		assertEquals(AgentConfig.getDisplayVersion() + " - API 2.6.2", activity.getTitle().toString());
		assertEquals(activity.getTitle().toString(), ((TextView) activity.findViewById(R.id.textViewAgentInfo)).getText().toString());
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.buttonAgentSwitch);
		assertFalse(toggle.isChecked());

		toggle.performClick();

		Intent started = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
		});
		assertEquals(AgentConfig.getAgentServiceClassName(), started.getComponent().getClassName());
		assertEquals("Delegate", started.getStringExtra("client"));
		// The work thread stores B001 after the start call returns.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return AgentPrefs.isOptionB001();
			}
		});
		assertTrue(AgentPrefs.isOptionB001());

		// every 3 s the switch follows whether the agent service really runs
		final ToggleButton switchButton = toggle;
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !switchButton.isChecked();
			}
		});
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context, AgentConfig.getAgentServiceClassName());
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return switchButton.isChecked();
			}
		});

		shadowOf(activity).clickMenuItem(R.id.menu_info);
		AlertDialog info = await(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		});
		assertEquals("Information", shadowOf(info).getTitle().toString());
		assertTrue(shadowOf(info).getMessage().toString().contains("SDK_INT: "));

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		Intent settings = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertEquals(DebugSettingsActivity.class.getName(), settings.getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.menu_email);
		Intent mailBox = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertEquals(MailBoxActivity.class.getName(), mailBox.getComponent().getClassName());

		// back from the debug settings with A003 set: the switch is hidden
		AppPreferences.putBoolean(context, "A003", true);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		final View switchView = toggle;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return switchView.getVisibility() == View.GONE;
			}
		});
		controller.pause().stop().destroy();
	}

	@Test
	public void debugSettingsStoreEachPreferenceUnderItsAgentPrefsKey() throws Exception {
		ActivityController<DebugSettingsActivity> controller = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
		DebugSettingsActivity activity = controller.get();
		List<Intent> overlay = collect("ACTION_X_OVERLAY");
		boolean redirect = AgentPrefs.isConfigA008();

		((SwitchPreference) activity.findPreference(activity.getString(R.string.key_player_redirect))).setChecked(!redirect);
		assertEquals(!redirect, AgentPrefs.isConfigA008());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		((ListPreference) activity.findPreference(activity.getString(R.string.key_web_network_mode))).setValue("FAST");
		assertEquals("FAST", AgentPrefs.getModeA500());
		assertEquals(1000, AgentPrefs.getLimitAX104());
		assertEquals(3, AgentPrefs.getCountAX103());

		((ListPreference) activity.findPreference(activity.getString(R.string.key_web_network_overlay_mode))).setValue("MANUAL");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MANUAL", AgentPrefs.getModeA501());
		assertEquals(1, overlay.size());
		assertTrue(overlay.get(0).getBooleanExtra("OVERLAY_BOOST_VISIBILITY", false));

		// the agent service switch starts the X service behind a progress dialog that X_STARTED closes
		((SwitchPreference) activity.findPreference(activity.getString(R.string.key_agent_service))).setChecked(true);
		assertTrue(AgentPrefs.isConfigAX101());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AgentConfig.getAgentServiceClassName(), started.getComponent().getClassName());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("X_STARTED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		controller.pause().stop().destroy();
	}

	@Test
	public void mailBoxSendsTheReportThroughAChooserAndCloses() throws Exception {
		LogBuildTestSupport.setLogBuild(true);
		final MailBoxActivity activity = Robolectric.buildActivity(MailBoxActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.mailBoxCheckBoxComponentAns)).setChecked(true);
		((EditText) activity.findViewById(R.id.mailBoxEditTextMessage)).setText("wifi drops");

		activity.findViewById(R.id.mailBoxButtonSend).performClick();

		Intent chooser = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("/ANS/"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("REPORT:\nwifi drops\n"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void mailBoxWithNothingTickedOrTypedSendsAsNone() throws Exception {
		LogBuildTestSupport.setLogBuild(true);
		final MailBoxActivity activity = Robolectric.buildActivity(MailBoxActivity.class).setup().get();

		activity.findViewById(R.id.mailBoxButtonSend).performClick();

		Intent chooser = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("/NONE/"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("REPORT:\n\n\nTYPE:\n"));
	}

	@Test
	public void exceptionScreenShowsTheMessageClosesAfterItsTimeoutAndReportsToTheMailBox() throws Exception {
		Intent intent = new Intent(context, ExceptionActivity.class)
				.putExtra("com.lanverio.mao.exception.message", "service crashed")
				.putExtra("com.lanverio.mao.exception.timeout", 2000);
		ExceptionActivity activity = Robolectric.buildActivity(ExceptionActivity.class, intent).setup().get();
		assertEquals("service crashed", ((TextView) activity.findViewById(R.id.exception_text_message)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(activity.isFinishing());

		// a debug build's report button hands the message to the mail box
		setCommercial(false);
		ExceptionActivity second = Robolectric.buildActivity(ExceptionActivity.class, intent).setup().get();
		second.findViewById(R.id.exception_button_report).performClick();
		Intent mailBox = shadowOf(second).getNextStartedActivity();
		assertEquals(MailBoxActivity.class.getName(), mailBox.getComponent().getClassName());
		assertEquals("service crashed", mailBox.getStringExtra("com.lanverio.mao.exception.message"));
		assertTrue(second.isFinishing());
	}

	@Test
	public void simpleDialogOkBroadcastsResultOneOnce() {
		List<Intent> results = collect("test.dialog.result");
		Intent intent = new Intent(context, SimpleDialogActivity.class)
				.putExtra("title", "Title").putExtra("desc", "Body").putExtra("positive", "Yes")
				.putExtra("simpledialog.receiver", "test.dialog.result");
		ActivityController<SimpleDialogActivity> controller = Robolectric.buildActivity(SimpleDialogActivity.class, intent).setup();
		SimpleDialogActivity activity = controller.get();
		assertEquals("Body", ((TextView) activity.findViewById(R.id.dialog_simple_message)).getText().toString());
		assertEquals("Yes", ((TextView) activity.findViewById(R.id.dialog_button_ok)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.dialog_button_cancel).getVisibility());

		activity.findViewById(R.id.dialog_button_ok).performClick();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, results.size());
		assertEquals(1, results.get(0).getIntExtra("result", -1));
	}

	@Test
	public void simpleDialogLeftWithoutAnswerBroadcastsResultZero() {
		List<Intent> results = collect("test.dialog.result");
		Intent intent = new Intent(context, SimpleDialogActivity.class)
				.putExtra("positive", "Yes").putExtra("negative", "No")
				.putExtra("simpledialog.receiver", "test.dialog.result");
		ActivityController<SimpleDialogActivity> controller = Robolectric.buildActivity(SimpleDialogActivity.class, intent).setup();

		controller.get().findViewById(R.id.dialog_button_cancel).performClick();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, results.size());
		assertEquals(0, results.get(0).getIntExtra("result", -1));
	}

	@Test
	public void webViewScreenLoadsTheGivenPage() {
		Intent intent = new Intent(context, WebViewActivity.class).setData(Uri.parse("http://127.0.0.1/notice"));
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(webView);
		assertEquals("http://127.0.0.1/notice", shadowOf(webView).getLastLoadedUrl());
	}
}
