package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

/**
 * Deferred call to AirPlayerVideoView.onSeekTo. Both arguments are fixed when the task is built,
 * not read when it runs.
 */
final class AirVideoIntLongTask extends NamedRunnable {
	final long time;
	final AirPlayerVideoView videoView;
	final int value;
	
	AirVideoIntLongTask(AirPlayerVideoView airPlayerVideoView, String name, int value, long time) {
		super(name);
		this.videoView = airPlayerVideoView;
		this.value = value;
		this.time = time;
	}
	
	@Override
	public final void execute() {
		AirPlayerVideoView.onSeekTo(videoView, value, time);
	}
}
