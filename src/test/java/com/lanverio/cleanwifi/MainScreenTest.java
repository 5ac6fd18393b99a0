package com.lanverio.cleanwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanverio.cleanwifi.ui.HomeFragment;
import com.lanverio.cleanwifi.ui.SettingFragment;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.ui2.UiPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The main screen's drawer, its rows and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
		// No notice check is due (nothing leaves this machine) and no start-up dialog is pending.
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

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The drawer slides on draw passes, which this host does not make: run them here.
		if (controller != null) {
			DrawerLayout drawer = (DrawerLayout) controller.get().findViewById(R.id.drawer_layout);
			for (int i = 0; i < 5; i++) {
				drawer.computeScroll();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		}
	}

	private static List<Long> rowIds(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(list.getAdapter().getItemId(i));
		}
		return ids;
	}

	private void clickRow(ListView list, int titleRes) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == titleRes) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no drawer row " + titleRes);
	}

	@Test
	public void drawerOpensPagesAndBackClosesDrawerThenPageThenScreen() {
		MainActivity main = start();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View panel = main.findViewById(R.id.drawer);
		ListView list = (ListView) main.findViewById(R.id.drawer_listview);
		FragmentManager fm = main.getSupportFragmentManager();

		// No phone radio on this host: no Boosting row.
		assertEquals(Arrays.asList((long) R.string.menu_announcement, (long) R.string.menu_myfi, (long) R.string.menu_setting),
				rowIds(list));
		assertTrue(fm.findFragmentByTag("homeFragment") instanceof HomeFragment);

		main.findViewById(R.id.drawer_menu_ib).performClick();
		settle();
		assertTrue(drawer.isDrawerOpen(panel));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		assertFalse(drawer.isDrawerOpen(panel));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		assertTrue(drawer.isDrawerOpen(panel));

		clickRow(list, R.string.menu_setting);
		assertFalse(drawer.isDrawerOpen(panel));
		Fragment page = fm.findFragmentByTag(main.getString(R.string.menu_setting));
		assertTrue(page instanceof SettingFragment);
		assertTrue(page.isAdded());
		assertEquals(1, fm.getBackStackEntryCount());
		assertFalse(fm.findFragmentByTag("homeFragment").isAdded());

		// Back: the open drawer first, then the page, then the screen.
		main.findViewById(R.id.drawer_menu_ib).performClick();
		settle();
		main.onBackPressed();
		settle();
		assertFalse(drawer.isDrawerOpen(panel));
		assertTrue(page.isAdded());
		main.onBackPressed();
		settle();
		assertFalse(page.isAdded());
		assertTrue(fm.findFragmentByTag("homeFragment").isAdded());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void myFiAndBoostingRowsOpenTheirScreens() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		MainActivity main = start();
		ListView list = (ListView) main.findViewById(R.id.drawer_listview);
		assertEquals(Arrays.asList((long) R.string.menu_announcement, (long) R.string.menu_boosting,
				(long) R.string.menu_myfi, (long) R.string.menu_setting), rowIds(list));
		// each row shows the icon made for its title
		int[] icons = { R.drawable.ic_nav_announcement, R.drawable.ic_nav_boosting, R.drawable.ic_nav_myfi, R.drawable.ic_nav_setting };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.icon_iv);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		while (shadowOf(app).getNextStartedActivity() != null) {
			// drop what the start-up started
		}

		clickRow(list, R.string.menu_myfi);
		assertEquals(MyFiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		clickRow(list, R.string.menu_boosting);
		assertEquals(BoostingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
	}
}
