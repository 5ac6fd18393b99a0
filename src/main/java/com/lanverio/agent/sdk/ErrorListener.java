/*
 * Reports ERROR with the platform's what code, then returns the user listener's result. Without
 * one it returns false, so the platform treats the error as unhandled.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	final AgentMediaPlayer owner;

	ErrorListener(AgentMediaPlayer player) {
		owner = player;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		AgentMediaPlayer.notifyErrorFor(owner, Types.AgentPlayerState.ERROR, what);

		if (owner.errorListener != null) {
			return owner.errorListener.onError(mp, what, extra);
		} else {
			return false;
		}
	}
}
