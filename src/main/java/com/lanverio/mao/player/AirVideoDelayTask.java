package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

/**
 * Deferred call to AirPlayerVideoView.onStart, with the time fixed at construction.
 */
final class AirVideoDelayTask extends NamedRunnable {
	final long time;
	final AirPlayerVideoView videoView;
	
	AirVideoDelayTask(AirPlayerVideoView airPlayerVideoView, String name, long time) {
		super(name);
		this.videoView = airPlayerVideoView;
		this.time = time;
	}
	
	@Override
	public final void execute() {
		AirPlayerVideoView.onStart(videoView, this.time);
	}
}
