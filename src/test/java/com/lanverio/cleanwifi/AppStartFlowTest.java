package com.lanverio.cleanwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanverio.android.apps.analytics.AnalyticsTracker;
import com.lanverio.android.apps.analytics.DispatchRecord;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.autonetwork.StreamQuality;
import com.lanverio.mao.ui2.UiPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Splash, first-run guide with the user agreement, quality setup, main screen, started
 * from the launcher intent as Android starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A fresh process: analytics not yet started (tests share the SDK's static tracker). */
	@Before
	public void freshProcess() {
		AnalyticsTracker.getInstance().stop();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("com.lanverio.mao.main", 0);
	}

	private Activity start(Intent intent) throws Exception {
		ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
	}

	private Activity launch() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
	}

	/** Runs the main looper while the app's own threads work, until it starts an activity (10 s at most). */
	private Intent nextStarted() throws InterruptedException {
		for (int waited = 0; waited < 10000; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void touch(Activity activity) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** chkResult of the agreement reports the analytics SDK holds, in order. */
	private static List<Object> agreementReports() {
		List<Object> results = new ArrayList<Object>();
		for (DispatchRecord record : AnalyticsTracker.getInstance().getDispatcher().getRecords()) {
			if (record.report instanceof Map
					&& String.valueOf(EventCode.USER_AGREED.code).equals(String.valueOf(((Map) record.report).get("evtCode")))) {
				results.add(((Map) record.report).get("chkResult"));
			}
		}
		return results;
	}

	@Test
	public void firstRunGoesThroughGuideAndQualitySetupToMain() throws Exception {
		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		String version = ((TextView) splash.findViewById(R.id.versionTv)).getText().toString();
		assertEquals(AgentConfig.getFullVersion(), version);
		assertTrue(version.startsWith(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));
		touch(splash);
		Intent toGuide = nextStarted();
		assertEquals(StartingGuideActivity.class.getName(), toGuide.getComponent().getClassName());

		StartingGuideActivity guide = (StartingGuideActivity) start(toGuide);
		assertFalse(prefs().getBoolean("U100", false));
		guide.findViewById(R.id.skip_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, guide.viewPager.getCurrentItem());
		int agreed = agreementReports().size();
		guide.findViewById(R.id.start_bt).performClick();
		assertTrue(prefs().getBoolean("U100", false));
		assertEquals("Y", agreementReports().get(agreed));
		assertTrue(guide.isFinishing());
		Intent toSetup = nextStarted();
		assertEquals(StartingGuide2Activity.class.getName(), toSetup.getComponent().getClassName());

		Activity setup = start(toSetup);
		setup.findViewById(R.id.radio_mq_group).performClick();
		assertTrue(((RadioButton) setup.findViewById(R.id.radio_mq)).isChecked());
		assertFalse(((RadioButton) setup.findViewById(R.id.radio_lq)).isChecked());
		setup.findViewById(R.id.complete_bt).performClick();
		assertEquals(StreamQuality.MQ.ordinal(), prefs().getInt("X1102", -1));
		Intent toMain = nextStarted();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		// The notice check is not due (4-hour rule), so the main screen sends no request off this machine.
		UiPrefs.setLastUpdate(System.currentTimeMillis());
		MainActivity main = (MainActivity) start(toMain);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("homeFragment").isAdded());
		assertFalse(main.isFinishing());
	}

	@Test
	public void secondLaunchGoesStraightToMain() throws Exception {
		prefs().edit().putBoolean("U100", true).commit();
		Activity splash = launch();
		touch(splash);
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		for (int i = 0; !splash.isFinishing() && i < 100; i++) {
			Thread.sleep(10);
		}
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutTouchWaitsItsMinimumTime() throws Exception {
		long started = System.currentTimeMillis();
		launch();
		assertEquals(StartingGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - started >= 1000);
	}

	@Test
	public void pauseAndResumeWhileLoadingOpensTheNextScreenOnce() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.pause().resume();
		assertEquals(StartingGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		// every splash timer has ended: whatever it was going to open is started by now
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("splashTread")) {
				t.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void backOnGuideLeavesWithoutConsent() throws Exception {
		touch(launch());
		StartingGuideActivity guide = (StartingGuideActivity) start(nextStarted());
		int agreed = agreementReports().size();
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
		assertFalse(prefs().getBoolean("U100", false));
		assertEquals("N", agreementReports().get(agreed));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void agreementLinkShowsTheTermsUntilClosed() throws Exception {
		StartingGuideActivity guide = (StartingGuideActivity) start(new Intent(app, StartingGuideActivity.class));
		guide.viewPager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.start_button_with_agreement).performClick();
		Intent toTerms = shadowOf(app).getNextStartedActivity();
		assertEquals(UserAgreementActivity.class.getName(), toTerms.getComponent().getClassName());
		assertFalse(guide.isFinishing());

		Activity terms = start(toTerms);
		assertEquals(app.getString(R.string.user_agreement_text),
				((TextView) terms.findViewById(R.id.user_agreement_tv)).getText().toString());
		terms.findViewById(R.id.user_agreement_close_bt).performClick();
		assertTrue(terms.isFinishing());
		assertFalse(prefs().getBoolean("U100", false));
	}

	@Test
	public void guideAndQualitySetupStillWorkAfterRotation() throws Exception {
		ActivityController<StartingGuideActivity> guide = Robolectric.buildActivity(StartingGuideActivity.class).setup();
		guide.recreate();
		guide.get().findViewById(R.id.skip_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, guide.get().viewPager.getCurrentItem());

		ActivityController<StartingGuide2Activity> setup = Robolectric.buildActivity(StartingGuide2Activity.class).setup();
		setup.recreate();
		setup.get().findViewById(R.id.radio_lq_group).performClick();
		setup.get().findViewById(R.id.complete_bt).performClick();
		assertEquals(StreamQuality.LQ.ordinal(), prefs().getInt("X1102", -1));
		assertTrue(setup.get().isFinishing());
	}

	@Test
	public void backOnQualitySetupKeepsTheLqChoiceAndOpensMain() throws Exception {
		Activity setup = start(new Intent(app, StartingGuide2Activity.class));
		setup.findViewById(R.id.radio_lq_group).performClick();
		setup.onBackPressed();
		assertEquals(StreamQuality.LQ.ordinal(), prefs().getInt("X1102", -1));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setup.isFinishing());
	}
}
