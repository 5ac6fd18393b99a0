package com.lanverio.agent.sdk;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * VideoView that reports each playback state to an AgentMessenger, as AgentMediaPlayer does, and
 * routes client listeners through its own forwarders.
 */
public class AgentVideoView extends VideoView {
	private final AgentMessenger bridge;

	// Client listeners are kept here; the view itself always gets the forwarders
	MediaPlayer.OnPreparedListener userPreparedListener;
	MediaPlayer.OnCompletionListener userCompletionListener;
	MediaPlayer.OnErrorListener userErrorListener;
	private MediaPlayer.OnInfoListener userInfoListener;

	boolean progressEnabled;
	/** True while VideoProgressCheckTask sees the position stalled (buffering). */
	boolean started;
	volatile int pendingSeekPosition;
	Types.AgentPlayerState playerState;
	private int duration;

	private final Runnable bufferUpdateTask = new VideoBufferUpdateTask(this);
	private final Runnable progressCheckTask = new VideoProgressCheckTask(this);

	/**
	 * Reports over the agent connection of the given source (for example an AgentStreamSource).
	 */
	public AgentVideoView(final Context context, final AgentComponent source) {
		super(context);
		this.bridge = source.service;

		dispatch3rdPartyState(Types.AgentPlayerState.CREATED);

		super.setOnPreparedListener(new VideoPreparedListener(this));
		super.setOnCompletionListener(new VideoCompletionListener(this));
		super.setOnErrorListener(new VideoErrorListener(this));
		super.setOnInfoListener(new VideoInfoListener(this));
	}

	/**
	 * Position polling replaces the platform buffering events, as AgentMediaPlayer.enableTracking.
	 */
	public final void enableTracking() {
		progressEnabled = true;
	}

	@Override
	public void setVideoURI(Uri uri) {
		dispatch3rdPartyState(Types.AgentPlayerState.PREPARING);
		super.setVideoURI(uri);
	}

	@Override
	public void start() {
		dispatch3rdPartyState(Types.AgentPlayerState.STARTED);
		schedulePositionCheck(getAdjustedPosition(playerState), 2000);
		scheduleBufferUpdate();
		super.start();
	}

	@Override
	public void pause() {
		cancelChecks();
		dispatch3rdPartyState(Types.AgentPlayerState.PAUSED);
		super.pause();
	}

	@Override
	public void seekTo(int msec) {
		dispatchState(Types.AgentPlayerState.SEEK, msec, 0);
		super.seekTo(msec);
	}

	@Override
	public void stopPlayback() {
		cancelChecks();
		dispatch3rdPartyState(Types.AgentPlayerState.STOPPED);
		super.stopPlayback();
		dispatch3rdPartyState(Types.AgentPlayerState.DESTROYED);
		duration = 0;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		userPreparedListener = l;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		userCompletionListener = l;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		userErrorListener = l;
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		userInfoListener = l;
	}

	final void dispatch3rdPartyState(final Types.AgentPlayerState state) {
		dispatchState(state, -1, 0);
	}

	final void dispatch3rdPartyState(final Types.AgentPlayerState state, final int error) {
		dispatchState(state, -1, error);
	}

	private void dispatchState(final Types.AgentPlayerState state, final int seekPos, final int error) {
		this.playerState = state;
		if (bridge == null)
			return;

		final Intent i = new Intent();
		i.putExtra(Types.Extra.AGENT_PLAYER_STATE.name(), state);
		i.putExtra(Types.Extra.AGENT_PLAYER_POSITION.name(), getAdjustedPosition(state));
		i.putExtra(Types.Extra.AGENT_PLAYER_BUFFER.name(), bufferPercent());
		i.putExtra(Types.Extra.AGENT_PLAYER_DURATION.name(), durationFor(state));
		i.putExtra(Types.Extra.AGENT_PLAYER_SEEK_POSITION.name(), seekPos);
		i.putExtra(Types.Extra.AGENT_PLAYER_ERROR.name(), error);

		bridge.dispatch(i);
	}

	// Reports buffering start/end, then hands the info event to the client listener
	final boolean invokeInfoListener(final MediaPlayer mp, final int what, final int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			dispatch3rdPartyState(Types.AgentPlayerState.BUFFERING_BEGIN);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			dispatch3rdPartyState(Types.AgentPlayerState.BUFFERING_END);
			break;
		default:
			break;
		}
		return userInfoListener != null ? userInfoListener.onInfo(mp, what, extra) : false;
	}

	final int getAdjustedPosition(final Types.AgentPlayerState state) {
		if (state != null) {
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
				default:
					break;
				}
			} catch (IllegalStateException e) {
				AgentLogger.logDebug("AgentVideoView getCurrentPosition e " + e);
			}
		}
		return -1;
	}

	private int durationFor(final Types.AgentPlayerState state) {
		switch (state) {
		case STARTED:
		case STOPPED:
		case COMPLETED:
			duration = getDuration();
			break;
		default:
			break;
		}
		return duration;
	}

	private int bufferPercent() {
		try {
			return getBufferPercentage();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	/**
	 * Runs only while the bridge is connected, as in AgentMediaPlayer.
	 */
	final void scheduleBufferUpdate() {
		if (bridge != null && bridge.isConnected()) {
			postDelayed(bufferUpdateTask, 3000);
		}
	}

	final void schedulePositionCheck(final int position, final int delay) {
		if (progressEnabled && bridge != null && bridge.isConnected()) {
			pendingSeekPosition = position;
			postDelayed(progressCheckTask, delay);
		}
	}

	private void cancelChecks() {
		pendingSeekPosition = 0;
		removeCallbacks(progressCheckTask);
		removeCallbacks(bufferUpdateTask);
	}
}
