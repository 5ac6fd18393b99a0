package com.lanverio.cleanwifi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.scan.db.AppStoresTestSupport;
import com.lanverio.mao.ui2.UiPrefs;
import com.lanverio.mao.ui2.util.VolleyHolder;
import com.lanverio.standin.StandInServer;
import com.lanverio.standin.StandInTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity asks the notice board (the stand-in) for the latest notices at
 * most every 4 hours and shows the unread count on the drawer's announcement row.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeBadgeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private StandInServer server;
	private ActivityController<MainActivity> controller;

	static String notice(int id, String language) {
		return "{\"id\":" + id + ",\"category\":\"notice\",\"package\":\"com.lanverio.cleanwifi\",\"language\":\"" + language
				+ "\",\"title\":\"Notice " + id + "\",\"content_plain\":\"p\",\"content_simple\":\"s\",\"content\":\"<p>Notice " + id
				+ "</p>\",\"email\":\"\",\"url\":\"\",\"created_at\":\"2026-12-0" + id % 10 + " 10:00:00\",\"updated_at\":\"2026-12-01 10:00:00\"}";
	}

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
		StandInTestSupport.clearStatic(VolleyHolder.class, "instance");
		app = RuntimeEnvironment.getApplication();
		AgentConfig.initialize(app);
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
		// three English notices of this app and one Korean one the app does not ask for
		server = StandInTestSupport.start(folder.newFolder("data"), "notices.json", "{\"limit\":10,\"notices\":[" + notice(1, "en") + ","
				+ notice(2, "en") + "," + notice(3, "en") + "," + notice(4, "ko") + "]}");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		StandInTestSupport.stop(server);
	}

	private String badge() {
		ListView drawer = (ListView) controller.get().findViewById(R.id.drawer_listview);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (drawer.getAdapter().getItemId(i) == R.string.menu_announcement) {
				TextView count = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.count_tv);
				return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
			}
		}
		return null;
	}

	@Test
	public void threeNewNoticesShowThreeOnTheDrawerAndTheCheckWaitsFourHours() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		StandInTestSupport.await("badge 3", () -> "3".equals(badge()));
		assertEquals(1, StandInTestSupport.on(server, "promote.noticeboard.example").size());
		StandInServer.Received latest = StandInTestSupport.on(server, "promote.noticeboard.example").get(0);
		assertEquals("/post/api/latest", latest.path);
		assertEquals("en", latest.query.get("language"));

		// back within 4 hours: no new request, the badge is refreshed from the stored ids
		controller.pause().stop();
		controller.start().resume();
		StandInTestSupport.await("badge after restart", () -> "3".equals(badge()));
		assertEquals(1, StandInTestSupport.on(server, "promote.noticeboard.example").size());
	}

	@Test
	public void noticesAlreadyReadAreNotCounted() throws Exception {
		UiPrefs.saveSelectedIds(new int[] { 3, 2 });
		UiPrefs.saveQueuedIds(new int[] { 3, 2 });
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		StandInTestSupport.await("badge 1", () -> "1".equals(badge()));
	}
}
