/*
 * Passes video size changes on to the client listener stored on the player, and drops them when no
 * listener is set.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class VideoSizeForwarder implements MediaPlayer.OnVideoSizeChangedListener {
	final AgentMediaPlayer agent;

	VideoSizeForwarder(final AgentMediaPlayer agent) {
		this.agent = agent;
	}
	
	@Override
	public final void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
		if (agent.videoSizeListener != null)
			agent.videoSizeListener.onVideoSizeChanged(mp, width, height);
	}
}
