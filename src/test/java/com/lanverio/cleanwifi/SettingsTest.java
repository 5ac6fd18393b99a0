package com.lanverio.cleanwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanverio.android.apps.analytics.AnalyticsTracker;
import com.lanverio.android.apps.analytics.DispatchRecord;
import com.lanverio.cleanwifi.ui.SettingFragment;
import com.lanverio.cleanwifi.ui.SlowWifiDialog;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.autonetwork.StreamQuality;
import com.lanverio.mao.ui2.UiPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings page of the main screen and the slow Wi-Fi policy dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
		UiPrefs.setLastUpdate(System.currentTimeMillis());
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The settings page as the drawer's settings row shows it. */
	private SettingFragment openSettings() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		idle();
		ListView drawer = (ListView) main.findViewById(R.id.drawer_listview);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (drawer.getAdapter().getItemId(i) == R.string.menu_setting) {
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, R.string.menu_setting);
			}
		}
		idle();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// drop what the start-up started
		}
		return (SettingFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_setting));
	}

	private static int row(ListView list, int titleRes) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == titleRes) {
				return i;
			}
		}
		throw new AssertionError("no row " + titleRes);
	}

	private static View click(ListView list, int titleRes) {
		int i = row(list, titleRes);
		ListAdapter adapter = list.getAdapter();
		View v = adapter.getView(i, null, list);
		list.performItemClick(v, i, adapter.getItemId(i));
		idle();
		return v;
	}

	private String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void eachRowOpensTheScreenItsTitleNames() {
		SettingFragment page = openSettings();
		ListView list = (ListView) page.getView().findViewById(R.id.listView);
		assertEquals(7, list.getAdapter().getCount());

		click(list, R.string.wi_fi_max);
		assertEquals(MaxWifiActivity.class.getName(), nextStarted());
		click(list, R.string.auto_boost_setting_title);
		assertEquals(BoostingActivity.class.getName(), nextStarted());
		click(list, R.string.setting_myfi);
		assertEquals(MyFiActivity.class.getName(), nextStarted());
		click(list, R.string.setting_notifications);
		assertEquals(SettingNotificationActivity.class.getName(), nextStarted());
		click(list, R.string.setting_etc);
		assertEquals(SettingEtcActivity.class.getName(), nextStarted());
		click(list, R.string.setting_about);
		assertEquals(SettingAboutActivity.class.getName(), nextStarted());

		click(list, R.string.setting_decision_slowwifi_title);
		assertNull(nextStarted());
		Fragment dialog = page.getChildFragmentManager().findFragmentByTag("DialogSlowWifi");
		assertTrue(dialog instanceof SlowWifiDialog);
		assertTrue(((SlowWifiDialog) dialog).getDialog().isShowing());
	}

	@Test
	public void policyChosenWithOIsStoredToldReportedAndShownAsTheSubtitle() {
		AgentPrefs.setCodeX1102(StreamQuality.LQ.ordinal());
		final List<Intent> told = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent);
			}
		}, new IntentFilter("X_ANSCONFIG"));
		String[] names = app.getResources().getStringArray(R.array.slow_wifi_names);

		SettingFragment page = openSettings();
		ListView list = (ListView) page.getView().findViewById(R.id.listView);
		View subtitleRow = list.getChildAt(row(list, R.string.setting_decision_slowwifi_title) - list.getFirstVisiblePosition());
		assertEquals(names[0], ((TextView) subtitleRow.findViewById(R.id.sub_tv)).getText().toString());

		click(list, R.string.setting_decision_slowwifi_title);
		SlowWifiDialog dialog = (SlowWifiDialog) page.getChildFragmentManager().findFragmentByTag("DialogSlowWifi");
		ListView choices = (ListView) dialog.getDialog().findViewById(R.id.listView);
		assertEquals(names.length, choices.getAdapter().getCount());
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		idle();
		assertTrue(((RadioButton) choices.getAdapter().getView(1, null, choices).findViewById(R.id.radio1)).isChecked());
		assertEquals(StreamQuality.LQ.ordinal(), AgentPrefs.getCodeX1102());

		int reports = policyReports().size();
		dialog.getDialog().findViewById(R.id.dialog_button_o).performClick();
		idle();
		assertEquals(StreamQuality.MQ.ordinal(), AgentPrefs.getCodeX1102());
		assertEquals(1, told.size());
		assertEquals(reports + 1, policyReports().size());
		assertEquals("M", policyReports().get(reports).get("chkResult"));
		assertFalse(dialog.isAdded());
		subtitleRow = list.getChildAt(row(list, R.string.setting_decision_slowwifi_title) - list.getFirstVisiblePosition());
		assertEquals(names[1], ((TextView) subtitleRow.findViewById(R.id.sub_tv)).getText().toString());
	}

	private static List<Map> policyReports() {
		List<Map> found = new ArrayList<Map>();
		for (DispatchRecord record : AnalyticsTracker.getInstance().getDispatcher().getRecords()) {
			if (record.report instanceof Map
					&& String.valueOf(EventCode.SET_NETWORK_POLICY.code).equals(String.valueOf(((Map) record.report).get("evtCode")))) {
				found.add((Map) record.report);
			}
		}
		return found;
	}
}
