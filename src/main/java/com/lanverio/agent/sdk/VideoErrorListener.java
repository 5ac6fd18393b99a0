/*
 * Dispatches ERROR with the platform's what code, then returns the user listener's result. Without
 * one it returns false, leaving the error unhandled.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final AgentVideoView videoView;

	VideoErrorListener(AgentVideoView view) {
		videoView = view;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		videoView.dispatch3rdPartyState(Types.AgentPlayerState.ERROR, what);

		if (videoView.userErrorListener != null) {
			return videoView.userErrorListener.onError(mp, what, extra);
		} else {
			return false;
		}
	}
}
