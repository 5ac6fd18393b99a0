/*
 * Plays one video URI in a SurfaceView, sizes the view to the video's aspect ratio and drives an
 * optional PlaybackControls2 bar. Opening happens in onSurfaceCreated, which creates a MediaPlayer
 * or takes one from the stream source, installs the handler objects and calls prepareAsync.
 * onSurfaceDestroyed saves the position, resets to IDLE and posts a ReleaseTask. Start, pause and
 * seek requests are posted to the work queue, and the static on* methods take the view as a
 * parameter. currentState records what the player has reached and targetState what was last
 * requested, so a start or seek asked for before preparation is replayed by onPrepared or
 * onSurfaceChanged once player and surface are ready.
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

/**
 * Displays a video file.  AirPlayerVideoView is responsible for
 * handling video playback to provide the following common
 * functions: scaling (view size/mode), and drawing.
 */
public class AirPlayerVideoView extends SurfaceView implements PlayerControl 
{
	/**
	 * The identity hash in hex keeps log lines from several views apart.
	 */
	final String tag="AirPlayerVideoView@"+Integer.toHexString(hashCode());
	Uri videoUri;
	AgentStreamSource sdkPlayer;
	PlaybackControls2 controller;

	// All the stuff we need for playing and showing a video
	MediaPlayer mediaPlayer;
	/**
	 * Current state of the media player.
	 */
	volatile AirPlayerState currentState=AirPlayerState.IDLE;
	/**
	 * What was last asked for; onPrepared and onSurfaceChanged start playback only when it is
	 * PLAYING.
	 */
	volatile AirPlayerState targetState=AirPlayerState.IDLE;
	
	/**
	 * Assigns and logs only on a real change, so the log shows transitions, each with both states.
	 */
	final void setTargetState(AirPlayerState state) 
	{
		if (targetState != state) {
			targetState = state;
			Logger.logDebug("MAOPLAYER", tag, "setTargetState"+currentState + " *" + targetState);
		}
	}
	
	/**
	 * Same change-only rule for currentState; updateCurrentState gives other package code access
	 * to it.
	 */
	private void setCurrentState(AirPlayerState state) 
	{
		if (currentState != state) {
			currentState = state;
			Logger.logDebug("MAOPLAYER", tag, "setCurrentState " + currentState + " " + targetState);
		}
		
	}
	/**
	 * Player operations are posted to this ThreadType.WORK queue.
	 */
	TaskScheduler workQueue=new TaskScheduler(ThreadType.WORK, "AirPlayerVideoView");
	
	/**
	 * These handler objects are built with this view and installed on each new player in
	 * onSurfaceCreated, before prepareAsync, so no early callback is missed.
	 */
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener=new AirVideoSizeListener(this);

	/**
	 * Registered in init; its surface events lead to opening and teardown.
	 */
	private SurfaceHolder.Callback surfaceCallback=new AirSurfaceCallback(this);
	
	MediaPlayer.OnPreparedListener preparedHandler=new AirPreparedListener(this);
	MediaPlayer.OnBufferingUpdateListener bufferUpdateHandler = new AirBufferingListener(this);
	MediaPlayer.OnCompletionListener completionHandler=new AirCompletionListener(this);
	MediaPlayer.OnInfoListener infoHandler=new AirInfoListener(this);
	MediaPlayer.OnErrorListener errorHandler=new AirErrorListener(this);
	MediaPlayer.OnSeekCompleteListener seekCompleteHandler=new AirSeekCompleteListener(this);

	/**
	 * Set in onSurfaceCreated and nulled in onSurfaceDestroyed; a video is opened only while it is
	 * non-null.
	 */
	SurfaceHolder surfaceHolder=null;
	int bufferPercent;
	/**
	 * -1 means unknown; reset on every open and filled lazily by getDuration.
	 */
	int cachedDuration;
	/**
	 * Position captured in onSurfaceDestroyed just before the state drops to IDLE.
	 */
	int resumePosition;
	/**
	 * Pending seek in ms. Values above 0 are replayed by onPrepared and onSurfaceChanged, and a
	 * seek that reaches the player sets it back to 0.
	 */
	int seekPosition;
	/**
	 * When true, onStart clears it and posts a pause right after starting.
	 */
	boolean startPending;
	/**
	 * All false until onPrepared sets them; canPause and the seek checks report them to the
	 * controls.
	 */
	boolean pauseAllowed;
	boolean seekBackAllowed;
	boolean seekForwardAllowed;
	
	/**
	 * Last size from onSurfaceChanged; playback starts there only when it equals the video size.
	 */
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * 0 until the player reports a size; while either is 0, onMeasure keeps the spec size.
	 */
	protected int videoWidth;
	protected int videoHeight;
	Context context;
	
	/**
	 * Scaling mode used by onMeasure.
	 */
	private ViewMode scaleMode;
	
	/**
	 * Stored by the setOn... methods; onPrepared forwards to userPreparedListener after marking
	 * the player PREPARED.
	 */
	MediaPlayer.OnPreparedListener userPreparedListener;
	AirPlayerListener eventListener;
	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	/**
	 * Read once at class load; gates logProfile output and the summary that onPrepared logs.
	 */
	static boolean debug=AgentConfig.isDebug();

	public AirPlayerVideoView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Same value as MediaPlayer.MEDIA_ERROR_IO.
	 */
	static int errorIo = -1004;
	
    /**
     * The queue is started before anything can post to it, and the surface callback is added here
     * so the video opens only once a surface exists.
     */
    private void init(Context context) 
    {
    	this.context=context;
    	workQueue.start();
    	scaleMode=ViewMode.ShowAll;
    	seekPosition=0;
    	startPending=false;
    	
    	videoWidth=0;
    	videoHeight=0;
    	
    	// Set the callback
        getHolder().addCallback(surfaceCallback);
        // Old Android releases need push buffers for MediaPlayer output; from API 11 the type is
        // set automatically and this call is ignored.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Focus lets onKeyDown receive media keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public AirPlayerVideoView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }

	/**
	 * Scales the default size to the video's aspect ratio. With a 1280x720 video and a 1080x1080
	 * result, ShowAll letterboxes to 1080x607 (720*1080/1280, truncated). FullScreen instead grows
	 * the width to 1280*1080/720 = 1920, so the view covers the area and overflows it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{
			// getDefaultSize gives the video size for an UNSPECIFIED spec and the spec size for
			// AT_MOST or EXACTLY.
			int widthResult = getDefaultSize(videoWidth, widthMeasureSpec);
			int heightResult = getDefaultSize(videoHeight, heightMeasureSpec);
			if (videoWidth > 0 && videoHeight > 0) 
			{
				if (scaleMode==ViewMode.ShowAll) 
				{
					// Cross-multiplying compares the two aspect ratios in integers without
					// dividing; equal ratios leave both sizes as they are.
					if (videoWidth * heightResult > videoHeight * widthResult) 
					{
						// video is wider than window
						heightResult = videoHeight * widthResult / videoWidth;
					} 
					else if (videoWidth * heightResult < videoHeight * widthResult) 
					{
						// window is wider than video
						widthResult = videoWidth * heightResult / videoHeight;
					}
				}
				else if (scaleMode==ViewMode.FullScreen) 
				{
					if (videoWidth * heightResult > videoHeight * widthResult) 
					{
						// video is wider
						widthResult = videoWidth * heightResult / videoHeight;
					} 
					else if (videoWidth * heightResult < videoHeight * widthResult) 
					{
						// window is wider
						heightResult = videoHeight * widthResult / videoWidth;
					}
				}
			}
			setMeasuredDimension(widthResult, heightResult);
		} 
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(tag, e);
		}
	}

	/**
	 * When true, touches no longer toggle the controls; trackball and keys still do.
	 */
	protected boolean touchLocked=false;
	@Override
	public boolean onTouchEvent(MotionEvent eventInfo) 
	{
		try
		{
			if (!touchLocked)
			{
				if (isInPlaybackState() && controller!=null) 
				{
					toggleController();
				}
			}
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(tag, e);
		}
		// Returning false leaves the event unconsumed, so after a down event the rest of that
		// gesture is not delivered here.
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent eventInfo)
	{
		try
		{
			if (isInPlaybackState() && controller!=null) 
			{
				toggleController();
			}
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(tag, e);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int event, KeyEvent eventInfo)
	{
		try
		{
			// Back, volume, menu and call keys skip the controls and go straight to
			// super.onKeyDown, keeping their system behaviour.
			boolean isKeyCodeSupported=event!=KeyEvent.KEYCODE_BACK && event!=KeyEvent.KEYCODE_VOLUME_UP
	        && event!=KeyEvent.KEYCODE_VOLUME_DOWN && event!=KeyEvent.KEYCODE_MENU
	        && event!=KeyEvent.KEYCODE_CALL && event!=KeyEvent.KEYCODE_ENDCALL;
			if (isInPlaybackState() && isKeyCodeSupported && controller!=null) 
			{
				// isInPlaybackState already guarantees mediaPlayer is non-null. Pausing shows the
				// bar and starting hides it. Both are only posted, so isPlaying reads the state
				// from before the queued task runs.
				if (event==KeyEvent.KEYCODE_HEADSETHOOK || event==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) 
				{
					if (mediaPlayer.isPlaying()) 
					{
						postPause();
						controller.show();
					} 
					else 
					{
						postStart();
						controller.hide();
					}
					return true;
				} 
				else if (event==KeyEvent.KEYCODE_MEDIA_STOP) 
				{
					// Stop only pauses and keeps the player; the key is consumed even if playback
					// is already paused.
					if (mediaPlayer.isPlaying()) 
					{
						postPause();
						controller.show();
					}
					return true;
				} 
				else 
				{
					// Other keys toggle the bar and still fall through to super.onKeyDown.
					toggleController();
				}
			}
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(tag, e);
		}
		return super.onKeyDown(event, eventInfo);
	}

	private void toggleController() 
	{
		// Callers check controller for null first.
		if (controller.isShowing()) 
		{
			controller.hide();
		} 
		else 
		{
			controller.show();
		}
	}

	/**
	 * You can check the status of current AirPlayer from this.
	 * 
	 * @return true if a media player exists and is not idle, preparing, ended or in error
	 */
	final boolean isInPlaybackState() 
	{
		return (mediaPlayer!=null && currentState!=AirPlayerState.ERROR && currentState!=AirPlayerState.IDLE
				&& currentState!=AirPlayerState.PREPARING && currentState!=AirPlayerState.END);
	}
	
	@Override
	public final boolean canPause() 
	{ 
		return pauseAllowed; 
	}

	@Override
	public final boolean canSeekBackward() 
	{ 
		return seekBackAllowed; 
	}

	@Override
	public final boolean canSeekForward() 
	{
		return seekForwardAllowed; 
	}

	@Override
	public final int getBufferPercentage() 
	{
		if (mediaPlayer!=null) 
		{
			return bufferPercent;
		}
		return 0;
	}

	/**
	 * @return the current playback position, or 0 when not in a playback state
	 */
	@Override
	public final int getCurrentPosition() 
	{
		int duration = 0;
		if (isInPlaybackState()) 
		{
			try
			{
				duration = mediaPlayer.getCurrentPosition();
			}
			catch (Throwable e)
			{
				DebugReporter.reportErrorDefault("MAOPLAYER", e);
			}
		}
		return duration;
	}

	@Override
	public final int getDuration() 
	{
		if (isInPlaybackState()) 
		{
			 // Caches the first positive duration. Outside a playback state it resets the cache to
			 // -1 and returns -1, so a new video is queried afresh. A 0 from the player is not
			 // cached and is asked for again on the next call.
			 if (cachedDuration > 0)
				 return cachedDuration;
		     else
		     {
		    	 cachedDuration = mediaPlayer.getDuration();
		    	 return cachedDuration;
		     }
		}
		cachedDuration=-1;
		return cachedDuration;
	}

	@Override
	public final boolean isPlaying() 
	{
		boolean isPlaying=false;
		// The player throws IllegalStateException in some states; any throwable here is logged and
		// reported as not playing.
		try
		{
		    isPlaying=isInPlaybackState() && mediaPlayer.isPlaying();
		}
		catch (Throwable e)
		{
			Logger.logWarning("MAOPLAYER", tag, "isPlaying illegalException");
		}
	    return isPlaying;
	}
    
	/**
	 * Stored only; the video opens when the surface is created.
	 */
	public final void setVideoURI(Uri uri)
	{
		this.videoUri=uri;
	}

	public final void setStreamSource(AgentStreamSource source)
	{
		// When this source reports isRedirected, onSurfaceCreated takes its MediaPlayer instead of
		// creating one.
		this.sdkPlayer=source;
	}

	public final void setPlaybackControls(PlaybackControls2 controls)
	{
		this.controller=controls;
	}

	public final void setScaleMode(ViewMode mode)
	{
		this.scaleMode=mode;
		// requestLayout makes onMeasure run again with the new mode.
		requestLayout();
	}

	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener l)
	{
		this.userPreparedListener=l;
	}

	public final void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l)
	{
		this.bufferingUpdateListener=l;
	}

	public final void setOnCompletionListener(MediaPlayer.OnCompletionListener l)
	{
		this.completionListener=l;
	}

	public final void setOnInfoListener(MediaPlayer.OnInfoListener l)
	{
		this.infoListener=l;
	}

	public final void setOnErrorListener(MediaPlayer.OnErrorListener l)
	{
		this.errorListener=l;
	}

	public final void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l)
	{
		this.seekCompleteListener=l;
	}

	public final void postPause() 
	{
		// The timestamp is taken at posting time, so the elapsed time that logProfile prints can
		// include the wait in the queue.
		final long profileBase=System.currentTimeMillis();
		workQueue.post(new AirVideoLongTask(this, "AirPlayerVideoView:onPause", profileBase));
	}
    
	public final void postSeekTo(int msec) 
	{
		final long profileBase=System.currentTimeMillis();
	    workQueue.post(new AirVideoIntLongTask(this, "AirPlayerVideoView:seekTo", msec, profileBase));
	}
	
	public final void postStart() {
		final long profileBase=System.currentTimeMillis();
		workQueue.post(new AirVideoDelayTask(this, "AirPlayerVideoView:onStart", profileBase));
	}
	
	/**
	 * Logs the time since profileBase, and only when debug is set.
	 */
	static void logProfile(final String message, final long profileBase) {
		if (!debug) {
			return;
		}
		final long time=System.currentTimeMillis() - profileBase;
		if (0<0) {
			if (0<time) {
				DebugReporter.report(message + " PROFILE(" + time + "ms) over " + 0 + "ms");
			}
		} else {
			final String className="AirPlayerVideoView";
			Logger.logDebug("MAOPLAYER", className, message + " PROFILE(" + time + "ms)");
		}
	}

	/**
	 * Records the surface size and starts a requested playback once the surface matches the video
	 * size, which setFixedSize in onVideoSizeChanged or onPrepared asks for. With a 640x360 video,
	 * a 640x360 surface starts playback, while a 1080x1920 change does nothing. A pending seek is
	 * posted before the start, so the queue runs them in that order.
	 */
	static void onSurfaceChanged(AirPlayerVideoView view, int width, int height, long profileBase)
	{
		try
		{
			view.surfaceWidth = width;
			view.surfaceHeight = height;
			boolean isValidState = view.targetState == AirPlayerState.PLAYING;
			boolean hasValidSize = view.videoWidth == width && view.videoHeight == height;
			if (view.mediaPlayer != null && isValidState && hasValidSize)
			{
				if (view.seekPosition > 0)
				{
					view.postSeekTo(view.seekPosition);
				}
				view.postStart();
			}
			logProfile("surfaceChanged", profileBase);
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(view.tag, e);
		}
	}

	/**
	 * The player seeks only when it is playable and msec >= 0. Otherwise msec is stored and
	 * replayed by onPrepared or onSurfaceChanged; msec 0 clears a pending seek.
	 */
	static void onSeekTo(AirPlayerVideoView view, int msec, long profileBase)
	{
		Logger.logDebug("MAOPLAYER", view.tag, "onSeekTo " + msec);
		if (view.isInPlaybackState() && msec >= 0)
		{
			view.mediaPlayer.seekTo(msec);
			// Clearing the pending seek stops onPrepared or onSurfaceChanged from seeking there
			// again.
			view.seekPosition = 0;
			if (view.eventListener != null)
			{
				AirPlayerListener listener = view.eventListener;
			}
			logProfile("seekTo: " + msec, profileBase);
			if (msec < 0)
			{
				DebugReporter.report("AirPlayerVideoView seekTo msec = " + msec
						+ " currentState = " + (view.currentState != null ? view.currentState.name() : "NULL")
						+ " time = " + profileBase);
			}
		}
		else
		{
			// remembered until the player is prepared
			view.seekPosition = msec;
		}
	}

	/**
	 * Clears the queue first, so tasks still pending don't run against a released player. stop
	 * throws IllegalStateException in states such as PREPARING; it is only logged, so release
	 * still runs. END then keeps isInPlaybackState false.
	 */
	static void onRelease(AirPlayerVideoView view, long profileBase)
	{
		view.workQueue.clear();
		if (view.mediaPlayer != null)
		{
			try
			{
				view.mediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
				Logger.logErrorTrace("MAOPLAYER", view.tag, e);
			}
			view.mediaPlayer.release();
			view.mediaPlayer = null;
		}
		view.setCurrentState(AirPlayerState.END);
		view.setTargetState(AirPlayerState.END);
		logProfile("release", profileBase);
	}

	/**
	 * Copies the new video size. setFixedSize sizes the surface buffer to it, which leads to the
	 * surfaceChanged call that may start playback. A 0 size, reported while the size is not yet
	 * known, is left alone.
	 */
	static void onVideoSizeChanged(AirPlayerVideoView view, MediaPlayer player, long profileBase)
	{
		try
		{
			view.videoWidth = player.getVideoWidth();
			view.videoHeight = player.getVideoHeight();
			if (view.videoWidth != 0 && view.videoHeight != 0)
			{
				view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
			}
			logProfile("onOnVideoSizeChanged", profileBase);
		}
		catch (IllegalStateException e)
		{
			Logger.logErrorTrace("MAOPLAYER", view.tag, e);
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(view.tag, e);
		}
	}

	/**
	 * Opens the video once both a URI and a holder exist; without a URI nothing happens until the
	 * next surface is created.
	 */
	static void onSurfaceCreated(AirPlayerVideoView view, SurfaceHolder holder, long profileBase)
	{
		try
		{
			view.surfaceHolder = holder;
			if (view.videoUri != null && view.surfaceHolder != null)
			{
				final long openBase = System.currentTimeMillis();
				// ask the music service to pause its playback
				Intent intent = new Intent("com.android.music.musicservicecommand");
				intent.putExtra("command", "pause");
				view.context.sendBroadcast(intent);
				try
				{
					// A redirected stream source supplies its own player; otherwise a plain
					// MediaPlayer is created.
					if (view.sdkPlayer != null && view.sdkPlayer.isRedirected())
					{
						view.mediaPlayer = view.sdkPlayer.getMediaPlayer();
						// An HLS playlist URI (".m3u8") turns on tracking; the cast relies on a
						// redirected source returning an AgentMediaPlayer.
						if (view.videoUri.toString().contains(".m3u8"))
						{
							((AgentMediaPlayer) view.mediaPlayer).enableTracking();
						}
					}
					else
					{
						view.mediaPlayer = new MediaPlayer();
					}
					view.mediaPlayer.setOnVideoSizeChangedListener(view.videoSizeListener);
					view.mediaPlayer.setOnPreparedListener(view.preparedHandler);
					view.mediaPlayer.setOnBufferingUpdateListener(view.bufferUpdateHandler);
					view.mediaPlayer.setOnSeekCompleteListener(view.seekCompleteHandler);
					view.mediaPlayer.setOnCompletionListener(view.completionHandler);
					view.mediaPlayer.setOnInfoListener(view.infoHandler);
					view.mediaPlayer.setOnErrorListener(view.errorHandler);
					// Per-video values are reset before prepareAsync, so nothing from the previous
					// video carries over.
					view.cachedDuration = -1;
					view.bufferPercent = 0;
					view.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					view.mediaPlayer.setScreenOnWhilePlaying(true);
					view.mediaPlayer.setDataSource(view.context, view.videoUri);
					view.mediaPlayer.setDisplay(view.surfaceHolder);
					// The display is attached first, and the state becomes PREPARING only after
					// prepareAsync returns without throwing.
					view.mediaPlayer.prepareAsync();
					view.setCurrentState(AirPlayerState.PREPARING);
					if (view.mediaPlayer != null && view.controller != null)
					{
						view.controller.setPlayer(view);
						if (view.getParent() instanceof View)
						{
							view.getParent();
						}
						PlaybackControls2 controls = view.controller;
						// In PREPARING, isInPlaybackState is false, so the controls start
						// disabled; onPrepared enables them.
						view.controller.setControlsEnabled(view.isInPlaybackState());
					}
				}
				catch (IOException e)
				{
					Logger.logWarning("MAOPLAYER", view.tag, "cannot open " + view.videoUri);
					Logger.logErrorTrace("MAOPLAYER", view.tag, e);
					view.setCurrentState(AirPlayerState.ERROR);
					view.setTargetState(AirPlayerState.ERROR);
					// what=1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; the extras -111, -222, -333 and
					// -444 tell which of the four catches fired, and Exception comes last so the
					// specific ones win.
					view.errorHandler.onError(view.mediaPlayer, 1, -111);
				}
				catch (IllegalArgumentException e)
				{
					Logger.logWarning("MAOPLAYER", view.tag, "cannot open " + view.videoUri);
					Logger.logErrorTrace("MAOPLAYER", view.tag, e);
					view.setCurrentState(AirPlayerState.ERROR);
					view.setTargetState(AirPlayerState.ERROR);
					view.errorHandler.onError(view.mediaPlayer, 1, -222);
				}
				catch (IllegalStateException e)
				{
					Logger.logWarning("MAOPLAYER", view.tag, "cannot open " + view.videoUri);
					Logger.logErrorTrace("MAOPLAYER", view.tag, e);
					view.setCurrentState(AirPlayerState.ERROR);
					view.setTargetState(AirPlayerState.ERROR);
					view.errorHandler.onError(view.mediaPlayer, 1, -333);
				}
				catch (Exception e)
				{
					Logger.logWarning("MAOPLAYER", view.tag, "cannot open " + view.videoUri);
					Logger.logErrorTrace("MAOPLAYER", view.tag, e);
					view.setCurrentState(AirPlayerState.ERROR);
					view.setTargetState(AirPlayerState.ERROR);
					view.errorHandler.onError(view.mediaPlayer, 1, -444);
				}
				logProfile("openVideo", openBase);
			}
			logProfile("surfaceCreated", profileBase);
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(view.tag, e);
		}
	}

	static void updateCurrentState(AirPlayerVideoView view, AirPlayerState state)
	{
		view.setCurrentState(state);
	}

	/**
	 * Tears the player down when the surface goes. videoUri is cleared, so a later surface won't
	 * reopen it unless setVideoURI is called again. A view still IDLE has nothing to release.
	 */
	static void onSurfaceDestroyed(AirPlayerVideoView view, long profileBase)
	{
		try
		{
			view.surfaceHolder = null;
			if (view.controller != null)
			{
				view.controller.hide();
			}
			if (view.mediaPlayer != null && view.currentState != AirPlayerState.IDLE)
			{
				view.videoUri = null;
				// Read before the state becomes IDLE, because getCurrentPosition returns 0 outside
				// a playback state.
				view.resumePosition = view.getCurrentPosition();
				view.setCurrentState(AirPlayerState.IDLE);
				view.setTargetState(AirPlayerState.IDLE);
				if (view.controller != null)
				{
					view.controller.hide();
				}
				final long releaseBase = System.currentTimeMillis();
				// Release runs on the queue behind tasks already posted; those now see IDLE and
				// only record their request.
				view.workQueue.post(new ReleaseTask(view, "AirPlayerVideoView:onRelease", releaseBase));
			}
			logProfile("surfaceDestroyed", profileBase);
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(view.tag, e);
		}
	}

	/**
	 * Marks the player ready, enables pausing and seeking, then decides whether to start. A video
	 * with a size starts here only if the surface already matches it; otherwise onSurfaceChanged
	 * starts it later. Audio-only, with a 0x0 size, starts at once when PLAYING was requested.
	 */
	static void onPrepared(AirPlayerVideoView view, MediaPlayer player, long profileBase)
	{
		try
		{
			view.setCurrentState(AirPlayerState.PREPARED);
			view.seekForwardAllowed = true;
			view.seekBackAllowed = true;
			view.pauseAllowed = true;
			if (view.userPreparedListener != null)
			{
				view.userPreparedListener.onPrepared(player);
			}
			if (view.controller != null)
			{
				view.controller.setControlsEnabled(true);
			}
			// Read before posting, since the posted seek clears seekPosition once it runs.
			int pendingSeek = view.seekPosition;
			if (pendingSeek > 0)
			{
				view.postSeekTo(pendingSeek);
			}
			view.videoWidth = player.getVideoWidth();
			view.videoHeight = player.getVideoHeight();
			if (debug)
			{
				// getDuration fills its cache here, as PREPARED counts as a playback state.
				String message = "duration: " + view.getDuration() + " video: " + view.videoWidth + "x"
						+ view.videoHeight + " surface: " + view.surfaceWidth + "x" + view.surfaceHeight;
				Logger.logDebug("MAOPLAYER", view.tag, message);
			}
			if (view.videoWidth != 0 && view.videoHeight != 0)
			{
				view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
				if (view.surfaceWidth == view.videoWidth && view.surfaceHeight == view.videoHeight)
				{
					if (view.targetState == AirPlayerState.PLAYING)
					{
						view.postStart();
						if (view.controller != null)
						{
							view.controller.show();
						}
					}
					else if (!view.isPlaying() && (pendingSeek != 0 || view.getCurrentPosition() > 0) && view.controller != null)
					{
						// Not asked to play, but with a seek pending or a position past 0: the bar
						// stays up with no timeout so the user can resume.
						view.controller.showWithTimeout(0);
					}
				}
			}
			else if (view.targetState == AirPlayerState.PLAYING)
			{
				view.postStart();
			}
		}
		catch (IllegalStateException e)
		{
			Logger.logErrorTrace("MAOPLAYER", view.tag, e);
		}
		catch (Throwable e)
		{
			DebugReporter.reportErrorDefault(view.tag, e);
		}
		logProfile("onPrepared", profileBase);
	}

	/**
	 * Pauses only a playing player but always records PAUSED as the target, so a later onPrepared
	 * or onSurfaceChanged will not start it.
	 */
	static void onPause(AirPlayerVideoView view, long profileBase)
	{
		if (view.isInPlaybackState())
		{
			if (view.mediaPlayer.isPlaying())
			{
				view.mediaPlayer.pause();
				view.setCurrentState(AirPlayerState.PAUSED);
			}
			if (view.controller != null)
			{
				// A timeout of 0 keeps the bar up until it is hidden.
				view.controller.showWithTimeout(0);
			}
		}
		view.setTargetState(AirPlayerState.PAUSED);
		logProfile("pause", profileBase);
	}

	/**
	 * Starts when playable; otherwise only the target becomes PLAYING, and onPrepared or
	 * onSurfaceChanged starts playback later. A duration of 0 at start is reported for diagnosis
	 * but does not stop the start.
	 */
	static void onStart(AirPlayerVideoView view, long profileBase)
	{
		if (view.isInPlaybackState())
		{
			if (view.mediaPlayer != null && view.mediaPlayer.getDuration() == 0)
			{
				DebugReporter.report("AirPlayerVideoView onStart duration = " + view.mediaPlayer.getDuration()
						+ " currentState = " + view.currentState + " time = " + profileBase);
			}
			view.mediaPlayer.start();
			view.setCurrentState(AirPlayerState.PLAYING);
			// The pause is posted behind the start, so playback begins and then stops at once.
			if (view.startPending)
			{
				view.startPending = false;
				view.postPause();
			}
			if (view.controller != null)
			{
				view.controller.show();
			}
		}
		view.setTargetState(AirPlayerState.PLAYING);
		logProfile("start", profileBase);
	}
}
