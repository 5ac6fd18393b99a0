package com.lanverio.cleanwifi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverio.cleanwifi.MainActivity;
import com.lanverio.cleanwifi.R;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's announcement row opens the notice page, which loads the notices
 * from the notice board (the stand-in); opening one shows its HTML and marks it read.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private StandInServer server;
	private ActivityController<MainActivity> controller;

	private static String notice(int id) {
		return "{\"id\":" + id + ",\"category\":\"notice\",\"package\":\"com.lanverio.cleanwifi\",\"language\":\"en\",\"title\":\"Notice "
				+ id + "\",\"content_plain\":\"p\",\"content_simple\":\"s\",\"content\":\"<p>Body " + id
				+ "</p>\",\"email\":\"\",\"url\":\"\",\"created_at\":\"2026-12-0" + id + " 10:00:00\",\"updated_at\":\"2026-12-01 10:00:00\"}";
	}

	@Before
	public void setUp() throws Exception {
		AppStoresTestSupport.resetStores();
		StandInTestSupport.clearStatic(VolleyHolder.class, "instance");
		app = RuntimeEnvironment.getApplication();
		AgentConfig.initialize(app);
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		StandInTestSupport.stop(server);
	}

	private ListView drawer() {
		return (ListView) controller.get().findViewById(R.id.drawer_listview);
	}

	private int announcementRow() {
		for (int i = 0; i < drawer().getAdapter().getCount(); i++) {
			if (drawer().getAdapter().getItemId(i) == R.string.menu_announcement) {
				return i;
			}
		}
		throw new AssertionError("no announcement row");
	}

	private String badge() {
		TextView count = (TextView) drawer().getAdapter().getView(announcementRow(), null, drawer()).findViewById(R.id.count_tv);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	private AnnouncementFragment openPage() throws Exception {
		int row = announcementRow();
		drawer().performItemClick(drawer().getAdapter().getView(row, null, drawer()), row, drawer().getAdapter().getItemId(row));
		String tag = app.getString(R.string.menu_announcement);
		StandInTestSupport.await("page", () -> {
			Fragment f = controller.get().getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isResumed();
		});
		return (AnnouncementFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static int newMarks(ExpandableListView list) {
		int marks = 0;
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			TextView title = (TextView) list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.textView1);
			if (title.getCompoundDrawables()[2] != null) {
				marks++;
			}
		}
		return marks;
	}

	@Test
	public void threeNoticesListedOpeningOneShowsItAndMarksItRead() throws Exception {
		server = StandInTestSupport.start(folder.newFolder("data"), "notices.json",
				"{\"limit\":10,\"notices\":[" + notice(1) + "," + notice(2) + "," + notice(3) + "]}");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		StandInTestSupport.await("badge 3", () -> "3".equals(badge()));

		AnnouncementFragment page = openPage();
		StandInTestSupport.await("rows", () -> page.listView.getExpandableListAdapter() != null);
		ExpandableListView list = page.listView;
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		String first = ((TextView) adapter.getGroupView(0, false, null, list).findViewById(R.id.textView1)).getText().toString();
		assertTrue(first, first.contains("Notice 3") && first.contains("2026-12-03"));
		assertEquals(3, newMarks(list));
		assertEquals(View.GONE, page.emptyView.getVisibility());

		list.performItemClick(adapter.getGroupView(0, false, null, list), 0, list.getItemIdAtPosition(0));
		assertTrue(list.isGroupExpanded(0));
		WebView body = (WebView) adapter.getChildView(0, 0, true, null, list);
		assertEquals("<p>Body 3</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		assertEquals(2, newMarks(list));
		assertArrayEquals(new int[] { 2, 1 }, UiPrefs.takeSyncedIds());

		// opening another one closes the first
		list.performItemClick(adapter.getGroupView(1, false, null, list), list.getFlatListPosition(
				ExpandableListView.getPackedPositionForGroup(1)), adapter.getGroupId(1));
		assertTrue(list.isGroupExpanded(1) && !list.isGroupExpanded(0));
		assertEquals(1, newMarks(list));

		// leaving the page hands the ids back and refreshes the drawer: the page counts as seen
		controller.get().onBackPressed();
		StandInTestSupport.await("badge cleared", () -> "".equals(badge()));
	}

	@Test
	public void noNoticesOnTheServerGiveAnEmptyPage() throws Exception {
		UiPrefs.setLastUpdate(System.currentTimeMillis());
		server = StandInTestSupport.start(folder.newFolder("data"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();

		AnnouncementFragment page = openPage();
		StandInTestSupport.await("empty view", () -> page.emptyView.getVisibility() == View.VISIBLE);
		assertEquals(0, page.listView.getExpandableListAdapter().getGroupCount());
		assertEquals(404, StandInTestSupport.on(server, "promote.noticeboard.example").get(0).status);
		assertEquals(View.GONE, page.progressBar.getVisibility());
	}

	@Test
	public void serverDownShowsTheErrorToast() throws Exception {
		UiPrefs.setLastUpdate(System.currentTimeMillis());
		StandInTestSupport.down();
		controller = Robolectric.buildActivity(MainActivity.class).setup();

		AnnouncementFragment page = openPage();
		StandInTestSupport.await("toast", () -> app.getString(R.string.error_on_network).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, page.progressBar.getVisibility());
		assertNotNull(page.listView);
	}
}
