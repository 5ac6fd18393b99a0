package com.lanverio.cleanwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanverio.cleanwifi.MainActivity;
import com.lanverio.cleanwifi.MainScreenTestSupport;
import com.lanverio.cleanwifi.MaxWifiActivity;
import com.lanverio.cleanwifi.MyFiActivity;
import com.lanverio.cleanwifi.R;
import com.lanverio.cleanwifi.StatsActivity;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.AgentPrefs;
import com.lanverio.mao.service.AgentX;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.views.PageIndicatorView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The home tab in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private Application app;
	private ConnectivityManager connectivity;
	private final List<ActivityController<MainActivity>> controllers = new ArrayList<ActivityController<MainActivity>>();

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
		connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		UiPrefs.setLastUpdate(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> c : controllers) {
			c.pause().stop().destroy();
		}
	}

	private HomeFragment start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.add(controller);
		idle(600);
		return (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("homeFragment");
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void setNetwork(int type) {
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(info);
	}

	private static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void statusShowsWifiMobileOrNoneAndFollowsConnectivityChanges() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("TestCell");
		AgentConfig.initialize(app);
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();

		HomeFragment home = start();
		assertEquals("Wi-Fi", text(home.rootView, R.id.current_status_titletv));
		assertEquals("HomeNet", text(home.rootView, R.id.current_status_subtv));

		setNetwork(ConnectivityManager.TYPE_MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(100);
		assertEquals("TestCell", text(home.rootView, R.id.current_status_titletv));
		assertEquals(View.GONE, home.rootView.findViewById(R.id.current_status_subtv).getVisibility());

		setNetwork(-1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(1100);
		assertEquals("No connection", text(home.rootView, R.id.current_status_titletv));
	}

	@Test
	public void ansSwitchStoresXc1TellsTheAgentAndEnablesMaxWifiOnlyWhileOn() {
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
		AgentPrefs.setOptionXC1(false);
		AgentPrefs.setOptionXC2(true);
		// the agent service runs
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, AgentX.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		final List<Intent> sent = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("X_ANSCONFIG"));

		HomeFragment home = start();
		CheckBox ans = (CheckBox) home.rootView.findViewById(R.id.checkBox_ans);
		View max = home.rootView.findViewById(R.id.max_bt);
		assertFalse(ans.isChecked());
		assertFalse(max.isEnabled());
		assertEquals(app.getString(R.string.off_kr), text(home.rootView, R.id.x_ansswitch_tv));

		tap(ans);
		idle(10);
		assertTrue(AgentPrefs.isOptionXC1());
		assertEquals(1, sent.size());
		assertEquals(home.TAG, sent.get(0).getStringExtra("client"));
		assertTrue(home.progressDialog.isShowing());
		assertFalse(ans.isEnabled());
		idle(600);
		assertTrue(ans.isEnabled());
		assertTrue(max.isEnabled());
		assertFalse(home.progressDialog.isShowing());
		assertEquals(app.getString(R.string.on_kr), text(home.rootView, R.id.x_ansswitch_tv));

		// Off while another option keeps the agent busy: stored and told as well.
		tap(ans);
		idle(600);
		assertFalse(AgentPrefs.isOptionXC1());
		assertEquals(2, sent.size());
		assertFalse(max.isEnabled());
	}

	@Test
	public void buttonsOpenTheirScreensCarouselMovesAndTheAgentIsStarted() {
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
		HomeFragment home = start();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AgentX.class.getName(), service.getComponent().getClassName());
		while (shadowOf(app).getNextStartedActivity() != null) {
			// drop what the start-up started
		}

		home.rootView.findViewById(R.id.myfi_bt).performClick();
		assertEquals(MyFiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		home.rootView.findViewById(R.id.max_bt).performClick();
		assertEquals(MaxWifiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		home.rootView.findViewById(R.id.stats_ib).performClick();
		assertEquals(StatsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		home.rootView.findViewById(R.id.share_ib).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

		ViewPager pager = (ViewPager) home.rootView.findViewById(R.id.view_pager);
		PageIndicatorView indicator = (PageIndicatorView) home.rootView.findViewById(R.id.page_indicator);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		idle(10);
		assertEquals(2, indicator.getCurrentPage());
	}

	@Test
	public void carouselPagesShowTheAnsOptionAgainAfterRotation() {
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
		AgentPrefs.setOptionXC1(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.add(controller);
		controller.recreate();
		idle(600);
		HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("homeFragment");
		ViewPager pager = (ViewPager) home.rootView.findViewById(R.id.view_pager);
		assertEquals(3, pager.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(pager.getChildAt(i).isSelected());
		}
	}

	@Test
	public void startShowsTheUpdateNoticeElseTheTutorialWhilePending() {
		HomeFragment home = start();
		assertTrue(home.getChildFragmentManager().findFragmentByTag("DialogUpdate") instanceof UpdateDialogFragment);
		assertNull(home.getChildFragmentManager().findFragmentByTag("DialogFirstDisconn"));

		UiPrefs.markPromptShown();
		home = start();
		assertNull(home.getChildFragmentManager().findFragmentByTag("DialogUpdate"));
		DisconnDialogFragment tutorial = (DisconnDialogFragment) home.getChildFragmentManager().findFragmentByTag("DialogFirstDisconn");
		tutorial.getDialog().findViewById(R.id.dialog_button_ok).performClick();
		idle(10);
		assertFalse(UiPrefs.isTutorialPending());

		home = start();
		assertNull(home.getChildFragmentManager().findFragmentByTag("DialogFirstDisconn"));
	}
}
