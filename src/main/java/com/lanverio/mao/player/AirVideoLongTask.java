package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

/**
 * Deferred call to AirPlayerVideoView.onPause, with the view and position fixed when the task
 * is built.
 */
final class AirVideoLongTask extends NamedRunnable {
	final long position;
	final AirPlayerVideoView videoView;
	
	AirVideoLongTask(AirPlayerVideoView airPlayerVideoView, String name, long position) {
		super(name);
		this.videoView = airPlayerVideoView;
		this.position = position;
	}
	
	@Override
	public final void execute() {
		AirPlayerVideoView.onPause(videoView, position);
	}
}
