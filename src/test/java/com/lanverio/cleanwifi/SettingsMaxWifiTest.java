package com.lanverio.cleanwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanverio.cleanwifi.ui.SimpleDialogFragment;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Max Wi-Fi screen's recommend switch and the scan-always request.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMaxWifiTest {

	private Application app;
	private WifiManager wifi;
	private ActivityController<MaxWifiActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private MaxWifiActivity start() {
		controller = Robolectric.buildActivity(MaxWifiActivity.class).setup();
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

	@Test
	public void switchAsksFirstWhileScanningIsNotAlwaysAvailableAndSetsXc3AfterRESULT_OK() {
		shadowOf(wifi).setIsScanAlwaysAvailable(false);
		AgentPrefs.setOptionXC3(true);
		MaxWifiActivity a = start();
		CompoundButton sw = (CompoundButton) a.findViewById(R.id.recommend_wifi_sw);
		// forced off while scanning is not always available
		assertFalse(sw.isChecked());
		assertTrue(sw.isEnabled());
		assertFalse(AgentPrefs.isOptionXC3());

		toggle(sw);
		SimpleDialogFragment ask = (SimpleDialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogScanAlwaysOff");
		assertEquals(a.getString(R.string.notice), ((TextView) ask.getDialog().findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(Html.fromHtml(a.getString(R.string.auto_wifi_scanalways_off_desc)).toString(),
				((TextView) ask.getDialog().findViewById(R.id.dialog_simple_message)).getText().toString());
		assertFalse(AgentPrefs.isOptionXC3());

		ask.getDialog().findViewById(R.id.dialog_button_ok).performClick();
		idle(10);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE, request.intent.getAction());
		assertEquals(200, request.requestCode);
		assertFalse(sw.isChecked());
		assertFalse(AgentPrefs.isOptionXC3());

		shadowOf(wifi).setIsScanAlwaysAvailable(true);
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle(10);
		assertTrue(a.progressDialog.isShowing());
		assertTrue(AgentPrefs.isOptionXC3());
		idle(5100);
		assertFalse(a.progressDialog.isShowing());
	}

	@Test
	public void cancelledRequestLeavesXc3OffAndWithScanningTheSwitchStoresDirectly() {
		shadowOf(wifi).setIsScanAlwaysAvailable(false);
		MaxWifiActivity a = start();
		CompoundButton sw = (CompoundButton) a.findViewById(R.id.recommend_wifi_sw);
		toggle(sw);
		SimpleDialogFragment ask = (SimpleDialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogScanAlwaysOff");
		ask.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
		idle(10);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertFalse(sw.isChecked());
		assertFalse(AgentPrefs.isOptionXC3());
		controller.pause().stop().destroy();

		shadowOf(wifi).setIsScanAlwaysAvailable(true);
		a = start();
		sw = (CompoundButton) a.findViewById(R.id.recommend_wifi_sw);
		toggle(sw);
		assertTrue(sw.isChecked());
		assertTrue(AgentPrefs.isOptionXC3());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("DialogScanAlwaysOff"));
		toggle(sw);
		assertFalse(AgentPrefs.isOptionXC3());
	}
}
