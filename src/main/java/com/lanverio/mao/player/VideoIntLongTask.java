/*
 * execute passes value and then time to the static seek handler. The task holds no other state and
 * catches nothing.
 */
package com.lanverio.mao.player;

import com.lanverio.app.base.NamedRunnable;

/**
 * Deferred call to APVideoView.handleSeekTo, with both arguments fixed at construction.
 */
final class VideoIntLongTask extends NamedRunnable {
	final APVideoView videoView;
	final long time;
	/**
	 * Final fields keep the arguments fixed even if the task runs more than once.
	 */
	final int value;
	
	VideoIntLongTask(APVideoView videoView, String name, int value, long time) {
		super(name);
		
		this.videoView = videoView;
		this.value = value;
		this.time = time;
	}

	@Override
	public final void execute() {
		APVideoView.handleSeekTo(videoView, value, time);
	}
}
