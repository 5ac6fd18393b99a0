/*
 * A SurfaceView that plays one video through a MediaPlayer, tracking the player's actual state and
 * the caller's requested target state separately so that requests made too early can be honoured
 * later. Nothing opens until the surface exists: surface creation builds or borrows the player,
 * registers this view's shared listener objects, and prepares asynchronously. Preparation then
 * applies any pending seek and starts playback once the surface matches the video size, or at once
 * when there is no video size. Start, pause and seek requests are queued on a worker TaskScheduler
 * rather than run on the caller's thread. Surface destruction drops back to IDLE and schedules a
 * release that also quits the worker, and the next surface creation starts the worker again.
 */
package com.lanverio.mao.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import com.lanverio.agent.sdk.AgentMediaPlayer;
import com.lanverio.agent.sdk.AgentStreamSource;
import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.app.base.TaskScheduler;
import com.lanverio.app.base.ThreadType;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

public class APVideoView extends SurfaceView implements PlayerControl {
	/**
	 * The instance hash in hex keeps log lines from several views apart.
	 */
	final String tag = "APVideoView@" + Integer.toHexString(hashCode());
	Context context;
	static boolean debugLogging = AgentConfig.isDebug();
	static int errorIoCode = MediaPlayer.MEDIA_ERROR_IO;

	int bufferPercentage;
	/**
	 * Seek target in milliseconds held while the player cannot seek yet; 0 means no seek, so a
	 * request for position 0 made before preparation is simply dropped.
	 */
	int pendingSeek;
	/**
	 * Position captured in handleSurfaceDestroyed just before the state drops to IDLE.
	 */
	int lastPosition;
	protected int videoWidth;
	protected int videoHeight;
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * Cached duration in milliseconds; -1 means not known yet and forces getDuration to ask the
	 * player again.
	 */
	int duration;
	
	Uri videoUri;
	
	/**
	 * When set, handleStart clears it and queues a pause right after starting.
	 */
	boolean startPending;
	boolean canPause;
	boolean canSeekBackward;
	boolean canSeekForward;

	// current player state and the state requested by the caller
	volatile VideoPlayerState state;
	volatile VideoPlayerState targetState;
	
	MediaPlayer mediaPlayer;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	MediaPlayer.OnBufferingUpdateListener bufferingListener;
	SurfaceHolder surfaceHolder;
	/**
	 * When redirected, this source supplies the MediaPlayer instead of a new one.
	 */
	AgentStreamSource externalPlayer;

	protected PlaybackControls playbackListener;
	protected boolean suppressTouch = false;
	
	VideoPlayerListener listener;
	TaskScheduler worker;

	/**
	 * Records the surface size, then starts only if playback is wanted and the surface already has
	 * the video's size. For example, with a 1280x720 video and target PLAYING, a 1280x720 surface
	 * queues a seek and a start, while a 1920x1080 surface does nothing and waits for a later
	 * change.
	 */
	static void handleSurfaceChanged(APVideoView view, int width, int height, long start) {
		try {
			view.surfaceWidth = width;
			view.surfaceHeight = height;
			boolean isPlayingRequested = view.targetState == VideoPlayerState.PLAYING;
			boolean hasVideoSize = view.videoWidth == width && view.videoHeight == height;
			if (view.mediaPlayer != null && isPlayingRequested && hasVideoSize) {
				// The pending seek is queued ahead of the start, so the worker applies it first.
				if (view.pendingSeek != 0) {
					view.seekToPosition(view.pendingSeek);
				}
				view.postStart();
			}
			logProfile("surfaceChanged", start);
		} catch (Throwable t) {
			DebugReporter.reportErrorDefault(view.tag, t);
		}
	}

	/**
	 * In a playback state the seek goes straight to the player and clears any pending value;
	 * otherwise it is stored for handlePrepared or handleSurfaceChanged to apply.
	 */
	static void handleSeekTo(APVideoView view, int msec, long start) {
		if (view.isInPlaybackState()) {
			view.mediaPlayer.seekTo(msec);
			view.pendingSeek = 0;
			if (view.listener != null) {
				VideoPlayerListener seekListener = view.listener;
			}
			logProfile("seekTo: " + msec, start);
			// Negative positions are still sent to the player but reported together with the
			// current state and timestamp.
			if (msec < 0) {
				DebugReporter.report("APVideoView seekTo msec = " + msec + " currentState = "
						+ (view.state != null ? view.state.name() : "NULL") + " time = " + start);
			}
		} else {
			// applied once the player is prepared
			view.pendingSeek = msec;
		}
	}

	/**
	 * The player must be non-null here. A failed stop is only logged so that release, nulling the
	 * field and quitting the worker still happen.
	 */
	static void handleRelease(APVideoView view, long start) {
		try {
			view.mediaPlayer.stop();
		} catch (IllegalStateException e) {
			Logger.logErrorTrace("MAOPLAYER", view.tag, e);
		}
		view.mediaPlayer.release();
		view.mediaPlayer = null;
		view.worker.quit();
		logProfile("release", start);
	}

	/**
	 * Width and height of 0 mean the player has no video size, so the surface's buffer size is
	 * left unchanged in that case.
	 */
	static void handleVideoSizeChanged(APVideoView view, MediaPlayer player, long start) {
		try {
			view.videoWidth = player.getVideoWidth();
			view.videoHeight = player.getVideoHeight();
			if (view.videoWidth != 0 && view.videoHeight != 0) {
				view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
			}
			logProfile("onOnVideoSizeChanged", start);
		} catch (IllegalStateException e) {
			Logger.logErrorTrace("MAOPLAYER", view.tag, e);
		} catch (Throwable t) {
			DebugReporter.reportErrorDefault(view.tag, t);
		}
	}

	/**
	 * Opens the video only when both a URI and a holder are present, choosing the agent player
	 * when the source is redirected and a plain MediaPlayer otherwise. Listeners are attached
	 * before setDataSource and prepareAsync so that no callback is missed. Failures mark both
	 * states ERROR and call the error handler directly.
	 */
	static void handleSurfaceCreated(APVideoView view, SurfaceHolder holder, long start) {
		try {
			view.surfaceHolder = holder;
			// handleRelease quits the worker, so a new surface starts it again.
			view.worker.start();
			if (view.videoUri != null && view.surfaceHolder != null) {
				long openStart = System.currentTimeMillis();
				// ask the music service to pause before opening the video
				Intent intent = new Intent("com.android.music.musicservicecommand");
				intent.putExtra("command", "pause");
				view.context.sendBroadcast(intent);
				try {
					if (view.externalPlayer != null && view.externalPlayer.isRedirected()) {
						view.mediaPlayer = view.externalPlayer.getMediaPlayer();
						// Only HLS playlist URIs turn on tracking, and the cast assumes the
						// redirected source hands back the agent SDK's player type.
						if (view.videoUri.toString().contains(".m3u8")) {
							((AgentMediaPlayer) view.mediaPlayer).enableTracking();
						}
					} else {
						view.mediaPlayer = new MediaPlayer();
					}
					view.mediaPlayer.setOnVideoSizeChangedListener(view.videoSizeListener);
					view.mediaPlayer.setOnPreparedListener(view.onPreparedHandler);
					view.mediaPlayer.setOnBufferingUpdateListener(view.onBufferingHandler);
					view.mediaPlayer.setOnSeekCompleteListener(view.onSeekCompleteHandler);
					view.mediaPlayer.setOnCompletionListener(view.onCompletionHandler);
					view.mediaPlayer.setOnInfoListener(view.onInfoHandler);
					view.mediaPlayer.setOnErrorListener(view.onErrorHandler);
					// Resetting the cached duration and buffer level keeps values from a previous
					// video from leaking into this one.
					view.duration = -1;
					view.bufferPercentage = 0;
					view.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					view.mediaPlayer.setScreenOnWhilePlaying(true);
					view.mediaPlayer.setDataSource(view.context, view.videoUri);
					view.mediaPlayer.setDisplay(view.surfaceHolder);
					// prepareAsync returns at once, and the state stays PREPARING until the
					// prepared callback runs.
					view.mediaPlayer.prepareAsync();
					view.setState(VideoPlayerState.PREPARING);
					if (view.mediaPlayer != null && view.playbackListener != null) {
						view.playbackListener.setPlayer(view);
						if (view.getParent() instanceof View) {
							view.getParent();
						}
						PlaybackControls controls = view.playbackListener;
						// Right after PREPARING, isInPlaybackState is false, so the controls start
						// out disabled until handlePrepared enables them.
						view.playbackListener.setEnabled(view.isInPlaybackState());
					}
					if (view.playbackListener != null) {
						view.playbackListener.show(0);
					}
				} catch (IOException e) {
					Logger.logError("MAOPLAYER", view.tag, "cannot open " + view.videoUri);
					Logger.logErrorTrace("MAOPLAYER", view.tag, e);
					view.setState(VideoPlayerState.ERROR);
					view.setTargetState(VideoPlayerState.ERROR);
					view.onErrorHandler.onError(view.mediaPlayer, 1, -111);
				} catch (IllegalArgumentException e) {
					Logger.logError("MAOPLAYER", view.tag, "cannot open " + view.videoUri);
					Logger.logErrorTrace("MAOPLAYER", view.tag, e);
					view.setState(VideoPlayerState.ERROR);
					view.setTargetState(VideoPlayerState.ERROR);
					view.onErrorHandler.onError(view.mediaPlayer, 1, -222);
				}
				logProfile("openVideo", openStart);
			}
			logProfile("surfaceCreated", start);
		} catch (Throwable t) {
			DebugReporter.reportErrorDefault(view.tag, t);
		}
	}

	/**
	 * Gives static callers access to the private setState.
	 */
	static void changeState(APVideoView view, VideoPlayerState state) {
		view.setState(state);
	}

	/**
	 * If a player is active, the URI is cleared, so a recreated surface will not reopen on its own
	 * and the caller must set a URI again. The position is read before the state becomes IDLE,
	 * because getCurrentPosition returns 0 once the state is IDLE. Releasing the player is left to
	 * the worker.
	 */
	static void handleSurfaceDestroyed(APVideoView view, long start) {
		try {
			view.surfaceHolder = null;
			if (view.playbackListener != null) {
				view.playbackListener.hide();
			}
			if (view.mediaPlayer != null && view.state != VideoPlayerState.IDLE) {
				view.videoUri = null;
				view.lastPosition = view.getCurrentPosition();
				view.setState(VideoPlayerState.IDLE);
				view.setTargetState(VideoPlayerState.IDLE);
				if (view.playbackListener != null) {
					view.playbackListener.hide();
				}
				long releaseStart = System.currentTimeMillis();
				view.worker.schedule(new VideoReleaseTask(view, "APVideoView:onRelease", releaseStart));
			}
			logProfile("surfaceDestroyed", start);
		} catch (Throwable t) {
			DebugReporter.reportErrorDefault(view.tag, t);
		}
	}

	/**
	 * Enables pause and seeking, notifies the caller's listener and the controls, and applies any
	 * pending seek. When the surface already matches the video size and the target is PLAYING, it
	 * queues a start. With a non-zero video size the surface differs, so starting waits for
	 * handleSurfaceChanged. With a 0 size it starts regardless, since no surface resize will
	 * follow.
	 */
	static void handlePrepared(APVideoView view, MediaPlayer player, long start) {
		try {
			view.setState(VideoPlayerState.PREPARED);
			view.canSeekForward = true;
			view.canSeekBackward = true;
			view.canPause = true;
			if (view.preparedListener != null) {
				view.preparedListener.onPrepared(player);
			}
			if (view.playbackListener != null) {
				view.playbackListener.setEnabled(true);
			}
			int seekTo = view.pendingSeek;
			if (seekTo != 0) {
				view.seekToPosition(seekTo);
			}
			view.videoWidth = player.getVideoWidth();
			view.videoHeight = player.getVideoHeight();
			if (debugLogging) {
				String text = "duration: " + view.getDuration() + " video: " + view.videoWidth + "x" + view.videoHeight
						+ " surface: " + view.surfaceWidth + "x" + view.surfaceHeight;
				Logger.logDebug("MAOPLAYER", view.tag, text);
			}
			if (view.videoWidth != 0 && view.videoHeight != 0) {
				view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
				if (view.surfaceWidth == view.videoWidth && view.surfaceHeight == view.videoHeight) {
					if (view.targetState == VideoPlayerState.PLAYING) {
						view.postStart();
						if (view.playbackListener != null) {
							view.playbackListener.showDefault();
						}
					} else if (!view.isPlaying() && (seekTo != 0 || view.getCurrentPosition() > 0)
							&& view.playbackListener != null) {
						view.playbackListener.show(0);
					}
				}
			} else if (view.targetState == VideoPlayerState.PLAYING) {
				view.postStart();
			}
		} catch (IllegalStateException e) {
			Logger.logErrorTrace("MAOPLAYER", view.tag, e);
		} catch (Throwable t) {
			DebugReporter.reportErrorDefault(view.tag, t);
		}
		logProfile("onPrepared", start);
	}

	/**
	 * Pauses only a player that is actually playing. The target becomes PAUSED in every case, so a
	 * later prepare will not start playback by itself.
	 */
	static void handlePause(APVideoView view, long start) {
		if (view.isInPlaybackState()) {
			if (view.mediaPlayer.isPlaying()) {
				view.mediaPlayer.pause();
				view.setState(VideoPlayerState.PAUSED);
			}
			if (view.playbackListener != null) {
				view.playbackListener.show(0);
			}
		}
		view.setTargetState(VideoPlayerState.PAUSED);
		logProfile("pause", start);
	}

	/**
	 * Outside a playback state only the PLAYING target is recorded, and handlePrepared later acts
	 * on it. A zero duration at start is reported for diagnosis.
	 */
	static void handleStart(APVideoView view, long start) {
		if (view.isInPlaybackState()) {
			if (view.mediaPlayer != null && view.mediaPlayer.getDuration() == 0) {
				DebugReporter.report("APVideoView onStart duration = " + view.mediaPlayer.getDuration()
						+ " currentState = " + view.state + " time = " + start);
			}
			view.mediaPlayer.start();
			view.setState(VideoPlayerState.PLAYING);
			if (view.startPending) {
				view.startPending = false;
				view.postPause();
			}
			if (view.playbackListener != null) {
				view.playbackListener.showDefault();
			}
		}
		view.setTargetState(VideoPlayerState.PLAYING);
		logProfile("start", start);
	}
	
	/**
	 * The worker is created and started here, before any request can be queued on it.
	 */
	public APVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.worker = new TaskScheduler(ThreadType.WORK, "APVideoView");
		this.worker.start();
		this.state = VideoPlayerState.IDLE;
		this.targetState = VideoPlayerState.IDLE;
		this.context = context;
		initVideoView();
	}

	public APVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.worker = new TaskScheduler(ThreadType.WORK, "APVideoView");
		this.worker.start();
		this.state = VideoPlayerState.IDLE;
		this.targetState = VideoPlayerState.IDLE;
		this.context = context;
		initVideoView();
	}

	/**
	 * The asterisk in the log line marks which of the two states just changed.
	 */
	private void setState(VideoPlayerState state) {
		if (this.state != state) {
			this.state = state;
			Logger.logDebug("MAOPLAYER", tag, "*" + this.state + " " + this.targetState);
		}
	}

	final void setTargetState(VideoPlayerState state) {
		if (this.targetState != state) {
			this.targetState = state;
			Logger.logDebug("MAOPLAYER", tag, this.state + " *" + this.targetState);
		}
	}

	/**
	 * Stored only; the video opens when the surface is created.
	 */
	public final void setVideoURI(Uri uri) {
		this.videoUri = uri;
	}

	/**
	 * With a redirected source the player comes from the agent SDK.
	 */
	public final void setStreamSource(AgentStreamSource source) {
		this.externalPlayer = source;
	}

	public final void setPlaybackControls(PlaybackControls controls) {
		this.playbackListener = controls;
	}

	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		this.preparedListener = l;
	}

	public final void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		this.completionListener = l;
	}

	public final void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		this.errorListener = l;
	}

	public final void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		this.infoListener = l;
	}

	public final void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		this.seekCompleteListener = l;
	}

	public final void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		this.bufferingListener = l;
	}

	/**
	 * Field initializers such as surfaceCallback run before the constructor body, so the callback
	 * exists when it is registered here. PUSH_BUFFERS is what older platform versions need for
	 * video output, and focus lets key events reach onKeyDown.
	 */
	private void initVideoView() {
		pendingSeek = 0;
		startPending = false;
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int width = getDefaultSize(videoWidth, widthMeasureSpec);
			int height = getDefaultSize(videoHeight, heightMeasureSpec);
			if (videoWidth > 0 && videoHeight > 0) {
				if ( videoWidth * height  > width * videoHeight ) {
					height = width * videoHeight / videoWidth;
				} else if ( videoWidth * height  < width * videoHeight ) {
					width = height * videoWidth / videoHeight;
				}
			}
			setMeasuredDimension(width, height);
		} catch (Throwable t) {
			DebugReporter.reportErrorDefault(tag, t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!suppressTouch) {
			try {
				if (isInPlaybackState() && playbackListener != null) {
					toggleControllerVisibility();
				}
			} catch (Throwable t) {
				DebugReporter.reportErrorDefault(tag, t);
			}
		}
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		try {
			if (isInPlaybackState() && playbackListener != null) {
				toggleControllerVisibility();
			}
		} catch (Throwable t) {
			DebugReporter.reportErrorDefault(tag, t);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Back, volume, menu and call keys are excluded so they keep their normal system
			// handling.
			boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
					keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
					keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
					keyCode != KeyEvent.KEYCODE_MENU &&
					keyCode != KeyEvent.KEYCODE_CALL &&
					keyCode != KeyEvent.KEYCODE_ENDCALL;
			if (isInPlaybackState() && isKeyCodeSupported && playbackListener != null) {
				// Headset hook and play/pause toggle playback, and media stop only pauses. Both
				// consume the key. Any other supported key toggles the controls and still falls
				// through to super.
				if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
						keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
					if (mediaPlayer.isPlaying()) {
						postPause();
						playbackListener.showDefault();
					} else {
						postStart();
						playbackListener.hide();
					}
					return true;
				} else if ( keyCode == KeyEvent.KEYCODE_MEDIA_STOP ) {
					if (mediaPlayer.isPlaying()) {
						postPause();
						playbackListener.showDefault();
					}
					return true;
				} else {
					toggleControllerVisibility();
				}
			}
		} catch (Throwable t) {
			DebugReporter.reportErrorDefault(tag, t);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toggleControllerVisibility() {
		if (playbackListener.isShowing()) {
			playbackListener.hide();
		} else {
			playbackListener.showDefault();
		}
	}

	/**
	 * True for any state other than ERROR, IDLE or PREPARING, and only when a player exists. This
	 * is the guard every direct player call relies on.
	 */
	final boolean isInPlaybackState() {
		return mediaPlayer != null &&
				state != VideoPlayerState.ERROR &&
				state != VideoPlayerState.IDLE &&
				state != VideoPlayerState.PREPARING;
	}

	@Override
	public final boolean canPause() {
		return canPause;
	}

	@Override
	public final boolean canSeekBackward() {
		return canSeekBackward;
	}

	@Override
	public final boolean canSeekForward() {
		return canSeekForward;
	}

	@Override
	public final int getBufferPercentage() {
		return mediaPlayer != null ? bufferPercentage : 0;
	}

	@Override
	public final int getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public final int getDuration() {
		if (isInPlaybackState()) {
			if (duration > 0) {
				return duration;
			}
			duration = mediaPlayer.getDuration();
			return duration;
		}
		duration = -1;
		return duration;
	}

	@Override
	public final boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	/**
	 * The request time is sent along with the queued task for profiling.
	 */
	public final void postPause() {
		long responseStart = System.currentTimeMillis();
		worker.schedule(new VideoDelayTask(this, "APVideoView:onPause", responseStart));
	}

	public final void seekToPosition(int where) {
		long responseStart = System.currentTimeMillis();
		worker.schedule(new VideoIntLongTask(this, "APVideoView:onSeekTo", where, responseStart));
	}
	
	public final void postStart() {
		long responseStart = System.currentTimeMillis();
		worker.schedule(new VideoTimeTask(this, "APVideoView:onStart", responseStart));
	}

	/**
	 * With debug logging on, logs how many milliseconds have passed since responseStart.
	 */
	static void logProfile(String text, long responseStart) {
		if (debugLogging) {
			long current = 0;
			long responseDuration = System.currentTimeMillis() - responseStart;

			if (current < 0) {
				if (responseDuration > 0) {
					DebugReporter.report(text + " PROFILE(" + responseDuration + "ms) over " + 0 + "ms");
				}
			} else {
				Logger.logDebug("MAOPLAYER", "APVideoView",text + " PROFILE(" + responseDuration + "ms)");
			}
		}
	}

	/**
	 * These listener objects are created once per view and attached to each new MediaPlayer in
	 * handleSurfaceCreated.
	 */
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
	
	private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

	MediaPlayer.OnPreparedListener onPreparedHandler = new PreparedListener(this);

	MediaPlayer.OnBufferingUpdateListener onBufferingHandler = new BufferingListener(this);

	MediaPlayer.OnCompletionListener onCompletionHandler = new CompletionListener(this);

	MediaPlayer.OnInfoListener onInfoHandler = new InfoListener(this);

	MediaPlayer.OnErrorListener onErrorHandler = new ErrorListener(this);

	MediaPlayer.OnSeekCompleteListener onSeekCompleteHandler = new SeekCompleteListener(this);

	
}
