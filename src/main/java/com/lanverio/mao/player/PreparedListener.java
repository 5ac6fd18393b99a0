/*
 * Passes the prepared event to APVideoView.handlePrepared with the callback's wall-clock time;
 * nothing is caught here.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final APVideoView videoView;
	PreparedListener(APVideoView videoView) {
		this.videoView = videoView;
	}
	
	public final void onPrepared(MediaPlayer mp) {
		APVideoView.handlePrepared(videoView, mp, System.currentTimeMillis());
	}
}
