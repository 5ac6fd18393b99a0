package com.lanverio.cleanwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The notification and overlay settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationTest {

	private Application app;
	private ActivityController<SettingNotificationActivity> controller;
	private final List<Intent> sent = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		};
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("ACTION_X_NOTIFICATION"));
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("ACTION_X_OVERLAY"));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private SettingNotificationActivity start() {
		controller = Robolectric.buildActivity(SettingNotificationActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** A finger on the box, then the click it makes. */
	private void toggle(CheckBox box) {
		long now = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent last() {
		return sent.get(sent.size() - 1);
	}

	@Test
	public void eachBoxStoresItsKeyDimsItsRowAndSendsItsBroadcast() {
		SettingNotificationActivity a = start();
		CheckBox notification = (CheckBox) a.findViewById(R.id.notification_sw);
		CheckBox disconnect = (CheckBox) a.findViewById(R.id.overlay_disconn_sw);
		CheckBox boost = (CheckBox) a.findViewById(R.id.overlay_boost_sw);
		CheckBox autoconnect = (CheckBox) a.findViewById(R.id.overlay_autoconn_sw);
		assertEquals(AgentPrefs.isOptionX100(), notification.isChecked());

		// a change the user did not make is not stored
		boolean before = AgentPrefs.isOptionX100();
		notification.setChecked(!before);
		assertEquals(before, AgentPrefs.isOptionX100());
		notification.setChecked(before);
		assertTrue(sent.isEmpty());

		AgentPrefs.setOptionX100(true);
		AgentPrefs.setOptionX101(true);
		AgentPrefs.setOptionX102(true);
		AgentPrefs.setOptionX114(true);
		controller.pause().stop().destroy();
		a = start();
		notification = (CheckBox) a.findViewById(R.id.notification_sw);
		disconnect = (CheckBox) a.findViewById(R.id.overlay_disconn_sw);
		boost = (CheckBox) a.findViewById(R.id.overlay_boost_sw);
		autoconnect = (CheckBox) a.findViewById(R.id.overlay_autoconn_sw);

		toggle(notification);
		assertFalse(AgentPrefs.isOptionX100());
		assertEquals(0.5f, a.findViewById(R.id.noti_icon_group).getAlpha(), 0f);
		assertEquals("ACTION_X_NOTIFICATION", last().getAction());
		assertFalse(last().getBooleanExtra("NOTIFICATION_VISIBILITY", true));

		toggle(disconnect);
		assertFalse(AgentPrefs.isOptionX101());
		assertEquals(0.5f, a.findViewById(R.id.overlay_disconn_group).getAlpha(), 0f);
		assertEquals("ACTION_X_OVERLAY", last().getAction());
		assertFalse(last().getBooleanExtra("OVERLAY_DISSCONECT_VISIBILITY", true));

		toggle(boost);
		assertFalse(AgentPrefs.isOptionX102());
		assertEquals(0.5f, a.findViewById(R.id.overlay_boost_group).getAlpha(), 0f);
		assertEquals("ACTION_X_OVERLAY", last().getAction());
		assertFalse(last().getBooleanExtra("OVERLAY_BOOSTING_VISIBILITY", true));

		toggle(autoconnect);
		assertFalse(AgentPrefs.isOptionX114());
		assertEquals(0.5f, a.findViewById(R.id.overlay_autoconn_group).getAlpha(), 0f);
		assertEquals("ACTION_X_OVERLAY", last().getAction());
		assertFalse(last().getBooleanExtra("OVERLAY_AUTOCONNECT_VISIBILITY", true));

		toggle(notification);
		assertTrue(AgentPrefs.isOptionX100());
		assertEquals(1f, a.findViewById(R.id.noti_icon_group).getAlpha(), 0f);
		assertTrue(last().getBooleanExtra("NOTIFICATION_VISIBILITY", false));
	}

	@Test
	public void carrierSectionsShowOnlyForTheirCarriers() {
		SettingNotificationActivity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.notif_g5).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.notif_g4).getVisibility());
		controller.pause().stop().destroy();

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimOperator("45008");
		shadowOf(phone).setNetworkOperator("45005");
		AgentConfig.initialize(app);
		a = start();
		assertEquals(View.VISIBLE, a.findViewById(R.id.notif_g5).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.notif_g4).getVisibility());
	}
}
