package com.lanverio.cleanwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.lanverio.cleanwifi.ui.LicenseDialogFragment;
import com.lanverio.cleanwifi.ui.OpensourceFragment;
import com.lanverio.cleanwifi.ui.PrivacyPolicyFragment;
import com.lanverio.mao.agent.AgentConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Etc. screen (licence, open-source notices, privacy policy, version) and the
 * About screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEtcAboutTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String pageText(Fragment page) {
		return ((TextView) page.getView().findViewById(R.id.page_text_tv)).getText().toString();
	}

	@Test
	public void etcRowsOpenTheirPagesBackPopsThemThenLeaves() {
		SettingEtcActivity a = Robolectric.buildActivity(SettingEtcActivity.class).setup().get();
		FragmentManager fm = a.getSupportFragmentManager();
		View version = a.findViewById(R.id.item_version);
		TextView versionText = (TextView) version.findViewById(R.id.sub_tv);
		assertEquals(View.VISIBLE, versionText.getVisibility());
		assertEquals(AgentConfig.getFullVersion(), versionText.getText().toString());

		a.findViewById(R.id.item_license).performClick();
		idle();
		DialogFragment licence = (DialogFragment) fm.findFragmentByTag("licenseDialogFragment");
		assertTrue(licence instanceof LicenseDialogFragment);
		assertEquals(a.getString(R.string.license_text),
				((TextView) licence.getDialog().findViewById(R.id.dialog_simple_message)).getText().toString());
		licence.getDialog().findViewById(R.id.dialog_button_ok).performClick();
		idle();
		assertFalse(licence.isAdded());

		a.findViewById(R.id.item_opensource).performClick();
		idle();
		Fragment page = fm.findFragmentById(R.id.content_frame);
		assertTrue(page instanceof OpensourceFragment);
		assertEquals(a.getString(R.string.open_source_text), pageText(page));
		a.findViewById(R.id.arrow_back_bt).performClick();
		idle();
		assertEquals(0, fm.getBackStackEntryCount());
		assertFalse(page.isAdded());

		a.findViewById(R.id.item_privacy_policy).performClick();
		idle();
		page = fm.findFragmentById(R.id.content_frame);
		assertTrue(page instanceof PrivacyPolicyFragment);
		assertEquals(a.getString(R.string.privacy_policy_text), pageText(page));
		a.onBackPressed();
		idle();
		assertFalse(page.isAdded());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.arrow_back_bt).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutShowsItsPageAndBackLeaves() {
		SettingAboutActivity a = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.arrow_back_bt).getVisibility());
		a.findViewById(R.id.arrow_back_bt).performClick();
		assertTrue(a.isFinishing());
	}
}
