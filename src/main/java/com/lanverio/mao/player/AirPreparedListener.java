/*
 * Passes the prepared event to AirPlayerVideoView.onPrepared with the callback's wall-clock time.
 * There is no try block here, so throwables reach the caller.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

final class AirPreparedListener implements MediaPlayer.OnPreparedListener {
	final AirPlayerVideoView videoView;
	
	AirPreparedListener(AirPlayerVideoView airPlayerVideoView) {
		videoView = airPlayerVideoView;
	}
	
	public final void onPrepared(MediaPlayer paramMediaPlayer) {
		AirPlayerVideoView.onPrepared(videoView, paramMediaPlayer, System.currentTimeMillis());
	}
}
