package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

/**
 * Deferred call to APVideoView.handleStart, with the time fixed at construction.
 */
final class VideoTimeTask extends NamedRunnable {
	final APVideoView videoView;
	final long time;

	VideoTimeTask(APVideoView videoView, String name, long time) {
		
		super(name);
		this.videoView = videoView;
		this.time = time;
	} 

	@Override
	public final void execute() {
		APVideoView.handleStart(videoView, this.time);
	}
}
