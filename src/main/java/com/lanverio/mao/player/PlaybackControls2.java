/*
 * Shows, hides and refreshes a video control bar by posting messages to its ControlsHandler, which
 * is built with this instance; handleMessage acts on the three codes. SHOW_WITH_TIMEOUT reveals
 * the bar, sets the play/pause icon, starts the SHOW_PROGRESS refresh loop and, when autoHide is
 * on and the timeout is positive, schedules FADE_OUT. SHOW_PROGRESS repeatedly copies position,
 * duration and buffer level from the PlayerControl into the seek bar and time labels. setPlayer
 * should come before show, because the message cases call player.isPlaying() directly.
 */
package com.lanverio.mao.player;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.ui2.views.AirSeekBar;

import java.util.Formatter;
import java.util.Locale;

/**
 * 동영상 플레이어 위의 버튼 컨트롤러 (play/pause/foward/back/seek)
 */

public final class PlaybackControls2 {
	protected static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	protected static final int SHOW_WITH_TIMEOUT = 3;
	private PlaybackListener listener;
	protected ImageButton forwardButton;
	private ControlsHandler handler;
	protected ViewGroup controller;
	protected PlayerControl player;
	protected SeekBar seekBar;
	protected boolean showing;
	public boolean autoHide;
	private int showTimeout;
	protected StringBuilder formatBuilder;
	protected Formatter formatter;
	private String logTag;
	protected ImageButton playButton;
	protected ImageButton rewindButton;
	protected TextView durationText;
	protected TextView positionText;
	protected boolean userSeeking;
	protected int playIcon;
	protected int pauseIcon;
	private long totalLength;
	private long currentOffset;
	private boolean airSeekMode;

	/**
	 * The bar and its views (any of the buttons, the seek bar and the labels may be null), the
	 * play and pause icons, and the timeout show() uses.
	 */
	public PlaybackControls2(ViewGroup controller, ImageButton playButton, ImageButton rewindButton, ImageButton forwardButton,
			SeekBar seekBar, TextView positionText, TextView durationText, int playIcon, int pauseIcon, int showTimeout) {
		this.logTag = "PlaybackControls2@" + Integer.toHexString(hashCode());
		this.controller = controller;
		this.playButton = playButton;
		this.rewindButton = rewindButton;
		this.forwardButton = forwardButton;
		this.seekBar = seekBar;
		this.positionText = positionText;
		this.durationText = durationText;
		this.playIcon = playIcon;
		this.pauseIcon = pauseIcon;
		this.showTimeout = showTimeout;
		this.formatBuilder = new StringBuilder();
		this.formatter = new Formatter(formatBuilder, Locale.getDefault());
		this.handler = new ControlsHandler(this);
		if (seekBar != null) {
			// The seek bar runs from 0 to 1000, so its progress is per-mille of the duration and
			// the buffer bar matches that scale.
			seekBar.setMax(1000);
		}
	}

	/**
	 * Any Throwable from a step is reported to DebugReporter with code 999 rather than thrown out
	 * of the handler.
	 */
	public final void handleMessage(Message message) {
		try {
			switch (message.what) {
			case FADE_OUT:
				if (showing) {
					// Dropping pending SHOW_PROGRESS stops the refresh loop while the bar is
					// hidden.
					handler.removeMessages(SHOW_PROGRESS);
					controller.setVisibility(View.GONE);
					showing = false;
				}
				break;

			case SHOW_PROGRESS:
				int progress = updateProgress();
				if (!userSeeking && player.isPlaying()) {
					Message motionevent = handler.obtainMessage(SHOW_PROGRESS);
					// The delay lines the next refresh up with the next whole second of position.
					// At pos 12345 the delay is 655 ms, so the tick lands near 13000. The loop
					// ends once playback pauses or the user starts seeking.
					handler.sendMessageDelayed(motionevent,
							1000 - progress % 1000);
				}
				break;

			case SHOW_WITH_TIMEOUT:
				int timeout = message.arg1;
				// Only the first show refreshes, focuses and reveals the bar. A repeat call while
				// the bar is visible only updates the icon and restarts the timers.
				if (!showing) {
					updateProgress();
					if (playButton != null) {
						playButton.requestFocus();
					}
					updateButtonStates();
					controller.setVisibility(View.VISIBLE);
					showing = true;
				}

				if (playButton != null) {
					if (player.isPlaying()) {
						playButton.setImageResource(pauseIcon);
					} else {
						playButton.setImageResource(playIcon);
					}
				}

				if (listener != null) {
					PlaybackListener currentListener = listener;
				}

				// Clearing the pending FADE_OUT makes every show restart the hide countdown. With
				// timeout 0 no new FADE_OUT is queued, so the bar stays until hide() is called.
				handler.removeMessages(FADE_OUT);
				handler.sendEmptyMessage(SHOW_PROGRESS);

				if (timeout > 0 && autoHide) {
					Message timerMsg = handler.obtainMessage(FADE_OUT);
					handler.sendMessageDelayed(timerMsg, timeout);
				}

				break;
			}
		} catch (Throwable throwable) {
			DebugReporter.reportError(logTag, throwable, 999L);
		}
	}

	/**
	 * 컨트롤러 설정
	 */
	public final void setPlayer(PlayerControl playercontrol) {
		player = playercontrol;
	}

	/**
	 * 컨트롤러가 보이는 상태 확인
	 */
	public final boolean isShowing() {
		return showing;
	}

	/**
	 * 컨트롤러를 보여줌. default timeout 적용
	 */
	public final void show() {
		showWithTimeout(showTimeout);
	}

	/**
	 * 컨트롤러를 보여줌. 입력된 timeout만큼만 보여줌
	 */
	public final void showWithTimeout(int timeout) {
		// The timeout travels in arg1 and is read back in the SHOW_WITH_TIMEOUT case.
		Message msg = handler.obtainMessage(SHOW_WITH_TIMEOUT, timeout, 0);
		msg.sendToTarget();
	}

	/**
	 * 컨트롤러를 보여주지 않음
	 */
	public final void hide() {
		handler.sendEmptyMessage(FADE_OUT);
	}

	/**
	 * 재생이 멈춘 경우 (오류) 컨트롤러를 계속 보여줌
	 */
	public final void onPlaybackStopped() {
		// Timeout 0 skips the FADE_OUT scheduling, so the bar stays visible.
		showWithTimeout(0);
	}

	/**
	 * 버퍼링이 끝난 경우 default timeout으로 다시 보여줌
	 */
	public final void onBufferingEnd() {
		show();
	}

	/**
	 * Returns the current position in ms, or 0 when there is no player or the user is seeking. The
	 * SHOW_PROGRESS case uses this value to compute its delay.
	 */
	private int updateProgress() {
		int pos;
		if (player != null && !userSeeking) {
			pos = player.getCurrentPosition();
			int duration = player.getDuration();
			if (seekBar != null) {
				if (duration > 0) {
						// Long arithmetic keeps 1000 × pos from overflowing an int once pos passes
						// about 35 minutes. For example, pos 3,000,000 with duration 6,000,000
						// gives 500.
						long progTemp = (1000L * pos / duration);
						seekBar.setProgress((int)progTemp);
				}
				
				int bufferpercentage = player.getBufferPercentage();
				// Buffer percent 0–100 is scaled by 10 onto the 0–1000 bar.
				seekBar.setSecondaryProgress(bufferpercentage * 10);
				
				// In this mode the bar also shows currentOffset/totalLength as a whole percent
				// times 10; an offset of one third gives 33, so 330. The cast requires the seek
				// bar to be an AirSeekBar.
				if (airSeekMode && totalLength > 0) {
					int curProg = (int) ((double) this.currentOffset
							/ (double)this.totalLength * 100);
					((AirSeekBar) seekBar).setProgressValue(10 *curProg);
				}
			}
			if (positionText != null) {
				positionText.setText(formatTime(pos));
			}
			if (durationText != null) {
				durationText.setText(formatTime(duration));
			}
		} else {
			pos = 0;
		}
		return pos;
	}

	private void updateButtonStates() {
		// This only disables buttons and never re-enables them. That is why setControlsEnabled
		// first sets every control and then calls this to turn off the actions the player cannot
		// do.
		if (playButton != null && player != null && !player.canPause()) {
			playButton.setEnabled(false);
		}
		if (rewindButton != null && player != null
				&& !player.canSeekBackward()) {
			rewindButton.setEnabled(false);
		}
		if (forwardButton != null && player != null
				&& !player.canSeekForward()) {
			forwardButton.setEnabled(false);
		}
	}

	/**
	 * Converts ms to text: 3,725,000 ms gives 3725 s and "1:02:05", while 65,000 ms gives "01:05".
	 * The builder is cleared first because the Formatter appends into this shared builder.
	 */
	private String formatTime(int time) {
		int tempSec = time / 1000;
		int sec = tempSec % 60;
		int min = tempSec / 60 % 60;
		int hour = tempSec / 3600;
		formatBuilder.setLength(0);
		if (hour > 0) {
			return formatter.format("%d:%02d:%02d", hour, min, sec).toString();
		} else {
			return formatter.format("%02d:%02d", min, sec).toString();
		}
	}

	/**
	 * Applies the flag to each non-null control, then lets updateButtonStates disable the ones the
	 * player does not support.
	 */
	public final void setControlsEnabled(boolean enabled) {
		if (playButton != null) {
			playButton.setEnabled(enabled);
		}
		if (forwardButton != null) {
			forwardButton.setEnabled(enabled);
		}
		if (rewindButton != null) {
			rewindButton.setEnabled(enabled);
		}
		if (seekBar != null) {
			seekBar.setEnabled(enabled);
		}
		updateButtonStates();
	}
}
