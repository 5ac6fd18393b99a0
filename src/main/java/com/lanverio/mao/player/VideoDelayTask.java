package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

/**
 * Deferred call to APVideoView.handlePause, with the value fixed at construction.
 */
final class VideoDelayTask extends NamedRunnable {
	final APVideoView videoView;
	final long position;

	VideoDelayTask(APVideoView videoView, String name, long position) {
		super(name);
		this.videoView = videoView;
		this.position = position;
	}

	@Override
	public final void execute() {
		APVideoView.handlePause(videoView, position);
	}
}
