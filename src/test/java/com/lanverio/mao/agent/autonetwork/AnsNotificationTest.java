package com.lanverio.mao.agent.autonetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.SettingNotificationActivity;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.agent.wifi.ans.component.RecommendPausedState;
import com.lanverio.mao.agent.wifi.ans.component.SignalQuality;

import java.time.Duration;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The engine's notifications and their buttons, through XNotificationReceiver
 * (declared in the manifest) to the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class AnsNotificationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AnsTestSupport ans;

	@Before
	public void setUp() throws Exception {
		ans = new AnsTestSupport();
	}

	@After
	public void tearDown() {
		ans.stop();
	}

	@Test
	public void needAuthTapOpensTheBrowserForTheLogin() throws Exception {
		ans.serve(folder.newFolder(), "{\"cookie\":false}");
		ans.connect("CafeNet", "00:11:22:33:44:66", -50);
		ans.start();
		// The status is set just before the auth notification (auto-cancel) replaces the one shown.
		ans.await("the need-auth notification", () -> ans.handler.notifier.getWifiStatus() == SignalQuality.NEEDAUTH
				&& ans.notification(4) != null && (ans.notification(4).flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0);

		ans.notification(4).contentIntent.send();
		ans.settle();

		Intent browser = shadowOf(ans.app).getNextStartedActivity();
		while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
			browser = shadowOf(ans.app).getNextStartedActivity();
		}
		assertNotNull(browser);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.google.com", browser.getDataString());
	}

	@Test
	public void pausedNotificationResumesAutoConnectOnItsButton() throws Exception {
		ans.serve(folder.newFolder(), null);
		AgentPrefs.setOptionXC3(true);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"HomeNet\"";
		ans.wifi.addNetwork(home);
		ans.connect("HomeNet", "00:11:22:33:44:bb", -50);
		ans.start();

		// The user switches Wi-Fi off: auto-connect pauses and says so.
		ans.wifi.setWifiEnabled(false);
		Intent off = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		off.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		ans.app.sendBroadcast(off);
		// The paused notification is posted just before the user's switch-off is recorded.
		ans.await("the paused notification", () -> ans.notification(6) != null && ans.handler.policy.isUserOffToday());
		assertTrue(ans.handler.policy.isUserOffToday());

		ans.tap(6, R.id.btnStopPause);

		ans.await("the pause ended", () -> ans.notification(6) == null && !ans.handler.policy.isUserOffToday());
		assertEquals(RecommendPausedState.RECOMMEND_PAUSED_NONE, ans.handler.notifier.getPausedState());
	}

	/** The engine on Wi-Fi that its probe rates GOOD, once the status notification is up. */
	private void startOnGoodWifi(String bssid) throws Exception {
		// 4 MB, so the probe rates the Wi-Fi GOOD on any machine (as in QualityProbeTest).
		ans.serve(folder.newFolder(), "{\"bytes\":4000000}");
		ans.connect("HomeNet", bssid, -50);
		ans.start();
		ans.await("the status notification", () -> ans.handler.notifier.getWifiStatus() == SignalQuality.GOOD && ans.notification(4) != null);
	}

	@Test
	public void statusIconSwitchHidesAndShowsTheStatusNotification() throws Exception {
		startOnGoodWifi("00:11:22:33:44:cc");
		String shown = ans.title(4);

		ActivityController<SettingNotificationActivity> settings = Robolectric.buildActivity(SettingNotificationActivity.class).setup();
		View box = settings.get().findViewById(R.id.notification_sw);
		touch(box);
		assertFalse(AgentPrefs.isOptionX100());
		ans.await("the status notification hidden", () -> ans.notification(4) == null);

		touch(box);
		ans.await("the status notification back", () -> ans.notification(4) != null);
		assertEquals(shown, ans.title(4));
		settings.pause().stop().destroy();
	}

	@Test
	public void statusIconSwitchOnWithNoStatusPostsNoStatusNotification() throws Exception {
		startOnGoodWifi("00:11:22:33:44:cd");
		ActivityController<SettingNotificationActivity> settings = Robolectric.buildActivity(SettingNotificationActivity.class).setup();
		View box = settings.get().findViewById(R.id.notification_sw);
		touch(box);
		ans.await("the status notification hidden", () -> ans.notification(4) == null);
		// Screen off resets the status to NONE.
		ans.systemEvent(new Intent(Intent.ACTION_SCREEN_OFF));
		ans.await("the status reset", () -> ans.handler.notifier.getWifiStatus() == SignalQuality.NONE);

		touch(box);
		assertTrue(AgentPrefs.isOptionX100());
		// The switch is applied 1.2 s later on the engine's queue; settle lets the queue run it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		ans.settle();
		assertNull(ans.notification(4));
		settings.pause().stop().destroy();
	}

	/** A finger on the switch, then the click it makes. */
	private static void touch(View box) {
		long now = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
