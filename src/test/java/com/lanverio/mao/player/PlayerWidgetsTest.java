package com.lanverio.mao.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanverio.cleanwifi.R;
import com.lanverio.mao.ui2.views.AirSeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The video view plays its URI on its surface; the control bar shows the player's
 * progress.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerWidgetsTest {

	@Test
	public void videoViewWithUriPreparesAndStartsAfterItsSurfaceIsCreated() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Uri uri = Uri.parse("http://127.0.0.1/clip.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
		APVideoView view = new APVideoView(activity, null);
		final List<String> events = new ArrayList<String>();
		view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				events.add("prepared");
			}
		});
		view.setVideoURI(uri);
		// Asked before there is a surface: kept as the target and applied once prepared.
		view.postStart();
		// The view's worker takes the start; it records the target state last.
		for (int i = 0; i < 500 && view.targetState != VideoPlayerState.PLAYING; i++) {
			Thread.sleep(10);
		}
		assertTrue(!view.isPlaying());

		// The surface is created: the holder's registered callbacks are told, as SurfaceView does.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		assertEquals("com.android.music.musicservicecommand", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
		for (int i = 0; i < 500 && !view.isPlaying(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("[prepared]", events.toString());
		assertTrue(view.isPlaying());
		assertEquals(60000, view.getDuration());
	}

	@Test
	public void unhandledPlayerErrorShowsTheErrorDialogWhoseOkEndsPlayback() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> events = new ArrayList<String>();
		APVideoView view = failedPlayback(activity, events);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.text_player_message_error_media_io) + " (1,-1004)",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[completed]", events.toString());
		assertEquals(VideoPlayerState.ERROR, view.state);
	}

	@Test
	public void cancellingThePlayerErrorDialogAlsoEndsPlayback() throws Exception {
		final List<String> events = new ArrayList<String>();
		failedPlayback(Robolectric.buildActivity(Activity.class).setup().get(), events);

		// The user dismisses the dialog with Back instead of OK.
		((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[completed]", events.toString());
	}

	/** A view whose player fails with an I/O error once its surface exists; completions go to events. */
	private static APVideoView failedPlayback(Activity activity, final List<String> events) {
		Uri uri = Uri.parse("http://127.0.0.1/broken.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
		APVideoView view = new APVideoView(activity, null);
		activity.setContentView(view);
		view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				events.add("completed");
			}
		});
		view.setVideoURI(uri);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(view.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		return view;
	}

	@Test
	public void controlBarShowsPositionAndRemainingTimeThenHides() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout bar = new LinearLayout(activity);
		bar.setVisibility(View.GONE);
		ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		TextView current = new TextView(activity);
		TextView remaining = new TextView(activity);
		PlaybackControls controls = new PlaybackControls(bar, new ImageButton(activity), null, null, progress, null, current, remaining,
				android.R.drawable.ic_media_play, android.R.drawable.ic_media_pause, 3000);
		controls.setPlayer(new PlayerControl() {
			public int getDuration() { return 3725000; }
			public int getCurrentPosition() { return 65000; }
			public int getBufferPercentage() { return 45; }
			public boolean isPlaying() { return true; }
			public boolean canPause() { return true; }
			public boolean canSeekBackward() { return true; }
			public boolean canSeekForward() { return true; }
		});

		controls.showDefault();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("01:05", current.getText().toString());
		assertEquals("1:01:00", remaining.getText().toString());
		assertEquals(17, progress.getProgress());
		assertEquals(450, progress.getSecondaryProgress());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(!controls.isShowing());
	}

	@Test
	public void controlBarWithASecondProgressBarShowsToo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout bar = new LinearLayout(activity);
		bar.setVisibility(View.GONE);
		PlaybackControls controls = new PlaybackControls(bar, null, null, null, new ProgressBar(activity), new ProgressBar(activity),
				null, null, android.R.drawable.ic_media_play, android.R.drawable.ic_media_pause, 3000);
		controls.showDefault();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void seekBarRedrawsWhenItsDownloadedPartGrows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AirSeekBar seekBar = new AirSeekBar(activity, null);
		seekBar.layout(0, 0, 200, 48);
		shadowOf(seekBar).clearWasInvalidated();
		seekBar.setProgressValue(50);
		assertTrue(shadowOf(seekBar).wasInvalidated());
	}
}
