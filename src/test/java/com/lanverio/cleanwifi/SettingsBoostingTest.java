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
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;

import java.time.Duration;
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
 * The Boosting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBoostingTest {

	private Application app;
	private ActivityController<BoostingActivity> controller;
	private final List<String> told = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent.getAction());
			}
		};
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("X_ANSCONFIG"));
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("STOP_X"));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private BoostingActivity start() {
		controller = Robolectric.buildActivity(BoostingActivity.class).setup();
		idle(10);
		return controller.get();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void toggle(CompoundButton sw) {
		long now = SystemClock.uptimeMillis();
		sw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(10);
	}

	private static DialogFragment startDialog(BoostingActivity a) {
		Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.page_container);
		return (DialogFragment) page.getChildFragmentManager().findFragmentByTag("DialogStartBoosting");
	}

	private boolean vibration() {
		return app.getSharedPreferences("ui_pref", Context.MODE_PRIVATE).getBoolean("UI007", false);
	}

	@Test
	public void switchAsksWithTheStartDialogThenStoresXc2AndTellsTheAgent() {
		AgentPrefs.setOptionXC2(false);
		BoostingActivity a = start();
		CompoundButton sw = (CompoundButton) a.findViewById(R.id.boosting_sw);
		assertTrue(sw.isEnabled());
		assertFalse(sw.isChecked());

		toggle(sw);
		DialogFragment ask = startDialog(a);
		assertTrue(ask.getDialog().isShowing());
		assertFalse(AgentPrefs.isOptionXC2());
		ask.getDialog().findViewById(R.id.dialog_button_o).performClick();
		idle(10);
		assertTrue(AgentPrefs.isOptionXC2());
		assertTrue(vibration());
		assertEquals("X_ANSCONFIG", told.get(told.size() - 1));
		assertTrue(sw.isChecked());
		assertTrue(sw.isEnabled());

		toggle(sw);
		assertFalse(AgentPrefs.isOptionXC2());
		assertFalse(vibration());
		assertEquals("STOP_X", told.get(told.size() - 1));

		// Closing the start dialog without O leaves boosting off.
		toggle(sw);
		ask = startDialog(a);
		ask.getDialog().findViewById(R.id.dialog_button_x).performClick();
		idle(10);
		assertFalse(AgentPrefs.isOptionXC2());
		assertFalse(sw.isChecked());
		assertTrue(sw.isEnabled());
	}

	@Test
	public void dontShowAgainSkipsTheStartDialogAndTheMarketRowOpensTheStore() {
		AgentPrefs.setOptionXC2(false);
		BoostingActivity a = start();
		CompoundButton sw = (CompoundButton) a.findViewById(R.id.boosting_sw);
		toggle(sw);
		DialogFragment ask = startDialog(a);
		ask.getDialog().findViewById(R.id.dialog_dontshowagain).performClick();
		ask.getDialog().findViewById(R.id.dialog_button_x).performClick();
		idle(10);
		assertFalse(AgentPrefs.isOptionXC2());

		toggle(sw);
		assertTrue(AgentPrefs.isOptionXC2());
		assertNull(startDialog(a));

		a.findViewById(R.id.vitamin_market).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/details?id="));
	}
}
