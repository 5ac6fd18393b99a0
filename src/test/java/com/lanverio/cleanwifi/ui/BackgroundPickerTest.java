package com.lanverio.cleanwifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanverio.cleanwifi.MainActivity;
import com.lanverio.cleanwifi.MainScreenTestSupport;
import com.lanverio.cleanwifi.R;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.ui2.UiPrefs;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * The home background picker.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPickerTest {

	private static final int BLUE = 3;
	private static final int CYAN = 4;
	private static final int PLUS = 11;

	private Application app;
	private final List<ActivityController<MainActivity>> controllers = new ArrayList<ActivityController<MainActivity>>();

	@Before
	public void setUp() throws Exception {
		app = MainScreenTestSupport.freshApp();
		UiPrefs.setLastUpdate(System.currentTimeMillis());
		UiPrefs.markPromptShown();
		UiPrefs.clearTutorialPending();
		UiPrefs.setRandomIndex(0);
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
		idle(1500);
		return (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("homeFragment");
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int shownColour(HomeFragment home) {
		Drawable bg = home.rootView.findViewById(R.id.home_background).getBackground();
		return ((ColorDrawable) bg).getColor();
	}

	private static int colour(int index) {
		return HomeBgPickerPopup.getBackgrounds().get(index).color;
	}

	private static HListView openPicker(HomeFragment home) {
		home.rootView.findViewById(R.id.photo_ib).performClick();
		idle(1500);
		assertTrue(home.popup.isShowing());
		return (HListView) home.popup.getContentView().findViewById(R.id.bgpicker_hlist_view);
	}

	/** Taps the cell at the position as the user does: scrolled into view, on its mask. */
	private static void tapCell(HListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle(10);
		}
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		cell.findViewById(position).performClick();
		idle(10);
	}

	@Test
	public void colourChosenWithOIsStoredAndShownOnTheNextStart() {
		HomeFragment home = start();
		assertEquals(colour(0), shownColour(home));

		HListView list = openPicker(home);
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(list.getChildCount() > 1);
		assertEquals(0, list.getFirstVisiblePosition());
		// the swatch has faded in: drawn at full alpha
		ImageView swatch = (ImageView) list.getChildAt(BLUE).findViewById(R.id.bgpicker_bg_iv);
		assertEquals(255, swatch.getImageAlpha());
		assertEquals(1f, swatch.getAlpha(), 0f);

		tapCell(list, BLUE);
		// previewed, not yet kept
		assertEquals(colour(BLUE), shownColour(home));
		assertEquals(0, UiPrefs.getRandomIndex());

		home.popup.getContentView().findViewById(R.id.dialog_button_o).performClick();
		idle(1500);
		assertFalse(home.popup.isShowing());
		assertEquals(BLUE, UiPrefs.getRandomIndex());
		assertEquals("", app.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE).getString("U101", ""));
		assertEquals(colour(BLUE), shownColour(home));

		assertEquals(colour(BLUE), shownColour(start()));
	}

	@Test
	public void dragScrollsTheListToTheLaterCells() {
		HListView list = openPicker(start());
		assertEquals(0, list.getFirstVisiblePosition());
		assertTrue(list.getLastVisiblePosition() < PLUS);
		long now = SystemClock.uptimeMillis();
		float y = list.getHeight() / 2f;
		float x = list.getWidth() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			x -= list.getWidth() / 10f;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 4100, MotionEvent.ACTION_UP, x, y, 0));
		idle(10);
		assertEquals(PLUS, list.getLastVisiblePosition());
		assertTrue(list.getFirstVisiblePosition() > 0);
		// the cells scrolled in are bound to their items
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals(HomeBgPickerPopup.getBackgrounds().get(PLUS).label,
				((android.widget.TextView) last.findViewById(R.id.bgpicker_thumb_tv)).getText().toString());
	}

	@Test
	public void xDropsThePreviewAndKeepsTheStoredBackground() {
		HomeFragment home = start();
		HListView list = openPicker(home);
		tapCell(list, CYAN);
		assertEquals(colour(CYAN), shownColour(home));

		home.popup.getContentView().findViewById(R.id.dialog_button_x).performClick();
		idle(1500);
		assertFalse(home.popup.isShowing());
		assertEquals(0, UiPrefs.getRandomIndex());
		assertEquals(colour(0), shownColour(home));
	}

	@Test
	public void oAfterACancelledPictureShowsTheStoredBackgroundAgain() {
		HomeFragment home = start();
		HListView list = openPicker(home);
		tapCell(list, CYAN);
		assertEquals(colour(CYAN), shownColour(home));
		tapCell(list, PLUS);
		ShadowActivity.IntentForResult pick = shadowOf(home.getActivity()).getNextStartedActivityForResult();

		// The user backs out of the picture picker without choosing one.
		ActivityController<MainActivity> main = controllers.get(0);
		main.pause().stop();
		shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		main.start().resume();
		assertTrue(home.popup.isShowing());

		home.popup.getContentView().findViewById(R.id.dialog_button_o).performClick();
		idle(1500);
		assertEquals(0, UiPrefs.getRandomIndex());
		assertEquals("", app.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE).getString("U101", ""));
		assertEquals(colour(0), shownColour(home));
	}

	private static boolean showsPicture(HomeFragment home) throws InterruptedException {
		for (int i = 0; i < 150 && !(home.rootView.findViewById(R.id.home_background).getBackground() instanceof BitmapDrawable); i++) {
			Thread.sleep(20);
			idle(20);
		}
		return home.rootView.findViewById(R.id.home_background).getBackground() instanceof BitmapDrawable;
	}

	@Test
	public void pictureFromPlusIsShownKeptAsBackgroundPngAndShownOnTheNextStart() throws Exception {
		HomeFragment home = start();
		HListView list = openPicker(home);
		tapCell(list, PLUS);
		ShadowActivity.IntentForResult pick = shadowOf(home.getActivity()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(100, pick.requestCode & 0xffff);

		// The user picks a picture in another app; the home screen comes back with it.
		File picture = new File(app.getFilesDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ActivityController<MainActivity> main = controllers.get(0);
		main.pause().stop();
		shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		main.start().resume();
		assertTrue(showsPicture(home));
		assertTrue(home.popup.isShowing());

		home.popup.getContentView().findViewById(R.id.dialog_button_o).performClick();
		idle(1500);
		assertEquals("background.png", app.getSharedPreferences("com.lanverio.mao.main", Context.MODE_PRIVATE).getString("U101", ""));
		assertTrue(app.getFileStreamPath("background.png").length() > 0);

		assertTrue(showsPicture(start()));
	}
}
