/*
 * Extends MediaPlayer so that each lifecycle call first records a state and then sends it through
 * the messenger as Intent extras, together with position, buffer percent, duration, seek target
 * and error code. The constructor attaches forwarder listeners to the base player; the public
 * listener setters store the client's listener and reattach a forwarder. The package-level static
 * helpers give other classes in the package access to the private notify and seek-scheduling
 * methods. start() posts a seek-check task and a position-tracking task on the handler, pause,
 * stop and release remove them, and tasks are posted only while the messenger is connected.
 */
package com.lanverio.agent.sdk;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * MediaPlayer that reports each state change to an AgentMessenger and routes client listeners through
 * its own forwarders.
 */
public final class AgentMediaPlayer extends MediaPlayer {
	/**
	 * May be null; in that case notifyState only records the state, and no task is ever posted.
	 */
	private final AgentMessenger bridge;
	/**
	 * Runs the seek-check and position-tracking tasks; if it is null, both scheduling and
	 * cancelling do nothing.
	 */
	private final Handler handler;
	
	// Client listeners are kept here; the player itself always gets the forwarders
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
	/**
	 * Attached to the base player only after setOnVideoSizeChangedListener is called; the
	 * constructor does not install it.
	 */
	private MediaPlayer.OnVideoSizeChangedListener videoSizeForwarder = new VideoSizeForwarder (this);
	
	MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnPreparedListener preparedForwarder = new PreparedListener(this);
	
	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateForwarder = new BufferingUpdateListener(this);
	
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteForwarder = new SeekCompleteListener(this);

	MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnCompletionListener completionForwarder = new CompletionListener(this);
	
	MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnInfoListener infoForwarder = new InfoListener(this);
	
	MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnErrorListener errorForwarder = new ErrorListener(this);
	
	/**
	 * Sent as the buffer extra with every state notification; no method in this class writes it.
	 */
	int bufferPercent;
	boolean buffering;
	/**
	 * False by default; until enableTracking is called, scheduleSeek does nothing, although
	 * position tracking is still posted.
	 */
	boolean trackingEnabled;
	private Runnable positionTracker = new BufferUpdateTask(this);
	private Runnable seekTimeout = new ProgressCheckTask(this);
	/**
	 * The position saved when a seek check is scheduled, reset to 0 by cancelSeek; volatile, so a
	 * write on one thread is visible to reads on another.
	 */
	volatile int seekTarget;
	/**
	 * The last value read by durationFor, kept for states in which it is not re-read, and cleared
	 * to 0 on release.
	 */
	private int duration;
	/**
	 * The most recent state passed to notifyState; the constructor sets it, so it is never null
	 * when start() passes it to currentPositionFor.
	 */
	Types.AgentPlayerState state;

	static void scheduleSeekFor(final AgentMediaPlayer player, final int pos, final int timeout) {
		player.scheduleSeek(pos, timeout);
	}

	static void notifyStateFor(final AgentMediaPlayer player, final Types.AgentPlayerState state) {
		player.notifyState(state, -1, 0);
	}

	/**
	 * Like notifyStateFor, but carries an error code; the seek position is always -1.
	 */
	static void notifyErrorFor(final AgentMediaPlayer player, final Types.AgentPlayerState state, final int error) {
		player.notifyState(state, -1, error);
	}

	// Reports buffering start/end, then hands the info event to the client listener
	static boolean handleInfo(final AgentMediaPlayer player, final MediaPlayer mp, final int what, final int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			player.notifyState(Types.AgentPlayerState.BUFFERING_BEGIN, -1, 0);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			player.notifyState(Types.AgentPlayerState.BUFFERING_END, -1, 0);
			break;
		default:
			break;
		}
		// Returns the client listener's result, or false when no info listener is set.
		return player.infoListener != null ? player.infoListener.onInfo(mp, what, extra) : false;
	}

	static int currentPositionOf(final AgentMediaPlayer player, final Types.AgentPlayerState state) {
		return player.currentPositionFor(state);
	}

	/**
	 * CREATED is recorded before the forwarders are attached; for that state the notification
	 * carries position -1 and duration 0.
	 */
	public AgentMediaPlayer(final AgentMessenger bridge, final Handler handler) {
		this.bridge = bridge;
		this.handler = handler;
		
		notifyState(Types.AgentPlayerState.CREATED, -1, 0);
		
		// Calling super bypasses the final overrides below, which would record each forwarder as
		// the client listener.
		super.setOnPreparedListener(preparedForwarder);
		super.setOnBufferingUpdateListener(bufferingUpdateForwarder);
		super.setOnSeekCompleteListener(seekCompleteForwarder);
		super.setOnCompletionListener(completionForwarder);
		super.setOnInfoListener(infoForwarder);
		super.setOnErrorListener(errorForwarder);
	}
	
	public final void enableTracking() {
		trackingEnabled = true;
	}

	@Override
	public final void release() {
		// Pending seek and tracking tasks are removed before the base player is released, so
		// neither one runs after release.
		cancelSeek();
		stopPositionTracking();
		
		// DESTROYED reports position -1 and the last cached duration, which is zeroed only
		// afterwards.
		notifyState(Types.AgentPlayerState.DESTROYED, -1, 0);
		
		duration = 0;
		super.release();
	}
	
	@Override
	public final void prepare() throws IOException {
		notifyState(Types.AgentPlayerState.PREPARING, -1, 0);
		super.prepare();
	}
	
	@Override
	public final void prepareAsync() {
		notifyState(Types.AgentPlayerState.PREPARING, -1, 0);
		super.prepareAsync();
	}
	
	@Override
	public final void start() {
		// STARTED is recorded first, so the seek check captures getCurrentPosition() rather than
		// -1. The 2000 ms seek check and 3000 ms tracking task are then posted before playback
		// begins.
		notifyState(Types.AgentPlayerState.STARTED, -1, 0);
		scheduleSeek(currentPositionFor(state), 2000);
		startPositionTracking();
		super.start();
	}
	
	@Override
	public final void stop() {
		cancelSeek();
		stopPositionTracking();
		
		notifyState(Types.AgentPlayerState.STOPPED, -1, 0);
		super.stop();
	}
	
	@Override
	public final void pause() {
		cancelSeek();
		stopPositionTracking();
		
		notifyState(Types.AgentPlayerState.PAUSED, -1, 0);
		super.pause();
	}
	
	@Override
	public final void seekTo(int msec) {
		// Sent before seeking, so the position extra holds the pre-seek position and msec goes
		// into the seek extra.
		notifyState(Types.AgentPlayerState.SEEK, msec, 0);
		super.seekTo (msec);
	}
	
	/**
	 * Each setter stores the client's listener and reattaches the forwarder; passing null clears
	 * only the client listener, and the forwarder stays attached.
	 */
	@Override
	public final void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		videoSizeListener = l;
		super.setOnVideoSizeChangedListener(videoSizeForwarder);
	}
	
	@Override
	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
		super.setOnPreparedListener(preparedForwarder);
	}
	
	@Override
	public final void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		bufferingUpdateListener = l;
		super.setOnBufferingUpdateListener(bufferingUpdateForwarder);
	}

	@Override
	public final void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		seekCompleteListener = l;
		super.setOnSeekCompleteListener(seekCompleteForwarder);
	}

	@Override
	public final void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		completionListener = l;
		super.setOnCompletionListener (completionForwarder);
	}

	@Override
	public final void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		infoListener = l;
		super.setOnInfoListener (infoForwarder);
	}

	@Override
	public final void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
		super.setOnErrorListener (errorForwarder);
	}
	
	final void notifyState(final Types.AgentPlayerState state, final int seekPos, final int error) {
		// The state is recorded even without a messenger, because start() reads it afterwards.
		this.state = state;
		if (bridge == null)
			return;

		final Intent i = new Intent();
		i.putExtra(Types.Extra.AGENT_PLAYER_STATE.name(), state);
		i.putExtra(Types.Extra.AGENT_PLAYER_POSITION.name(), currentPositionFor(state));
		i.putExtra(Types.Extra.AGENT_PLAYER_BUFFER.name(), bufferPercent);
		// durationFor also updates the cached duration field, which the log line below prints.
		i.putExtra(Types.Extra.AGENT_PLAYER_DURATION.name(), durationFor(state));
		i.putExtra(Types.Extra.AGENT_PLAYER_SEEK_POSITION.name(), seekPos);
		i.putExtra(Types.Extra.AGENT_PLAYER_ERROR.name(), error);
		
		bridge.dispatch(i);
		
		// Logging happens only when connected; the dispatch above runs regardless.
		if (bridge.isConnected())
			AgentLogger.logDebug("AgentMediaPlayer state = " + state.name() + " pos = " + currentPositionFor(state) + " playbuf = " + bufferPercent + " duration = " + duration + " seek = " + seekPos + " error = " + error);
	}
	
	/**
	 * Queries the base player only in the states listed; any other state, such as PREPARING or
	 * DESTROYED, and any IllegalStateException give -1.
	 */
	private int currentPositionFor (final Types.AgentPlayerState state) {
		try {
			switch (state) {
			case STARTED:
			case STOPPED:
			case COMPLETED:
			case PAUSED:
			case BUFFER_UPDATED:
			case BUFFERING_BEGIN:
			case BUFFERING_END:
			case SEEK:
			case SEEK_DONE:
				return getCurrentPosition();
			}
		} catch (IllegalStateException e) {
			AgentLogger.logDebug("AgentMediaPlayer getCurrentPosition e " + e);
		}
		
		return -1;
	}
	
	/**
	 * Re-reads the duration only for STARTED, STOPPED and COMPLETED; for example, if STARTED read
	 * 90000 ms, a later PAUSED notification reports 90000 from the cache.
	 */
	private int durationFor (final Types.AgentPlayerState state) {
		try {
			switch (state) {
			case STARTED:
			case STOPPED:
			case COMPLETED:
				duration = getDuration();
			}
		} catch (IllegalStateException e) {
			AgentLogger.logDebug("AgentMediaPlayer getDuration e " + e);
		}

		return duration;
	}
	
	/**
	 * Posts only when a messenger exists and is connected and a handler is set; otherwise the task
	 * is skipped without notice.
	 */
	private void scheduleRunnable (final Runnable r, final int delay) {
		if (bridge != null && bridge.isConnected() && handler != null)
			handler.postDelayed (r, delay);
	}
	
	/**
	 * Callbacks are removed whenever a handler exists, whether or not the bridge is connected.
	 */
	private void cancelRunnable (final Runnable r) {
		if (handler != null)
			handler.removeCallbacks (r);
	}
	
	final void startPositionTracking () {
		scheduleRunnable (positionTracker, 3000);
	}
	
	private void stopPositionTracking () {
		cancelRunnable (positionTracker);
	}
	
	/**
	 * Saves the position to check against and posts the timeout task; does nothing unless tracking
	 * is enabled.
	 */
	private void scheduleSeek (final int pos, final int timeout) {
		if (trackingEnabled) {
			seekTarget = pos;
			scheduleRunnable (seekTimeout, timeout);
		}
	}
	
	/**
	 * Resets the target to 0 and removes any pending timeout task.
	 */
	private void cancelSeek() {
		seekTarget = 0;
		cancelRunnable (seekTimeout);
	}
}
