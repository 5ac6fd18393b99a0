package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

/**
 * Release runs on the worker so that it is ordered with the other player tasks posted there.
 */
final class VideoReleaseTask extends NamedRunnable {
	final APVideoView videoView;
	final long profileBase;

	VideoReleaseTask(APVideoView videoView, final String tag, final long profileBase) {
		super(tag);
		this.videoView = videoView;
		this.profileBase = profileBase;
	}

	@Override
	public final void execute() {
		APVideoView.handleRelease(videoView, profileBase);
	}
}
