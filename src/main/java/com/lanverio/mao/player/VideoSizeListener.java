/*
 * Relays video size changes to APVideoView.handleVideoSizeChanged with the callback time. The
 * reported width and height are dropped; only the MediaPlayer is passed.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener  {
	final APVideoView videoView;
	VideoSizeListener(APVideoView videoView) {
		this.videoView = videoView;
	}	

	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		APVideoView.handleVideoSizeChanged(videoView, mp, System.currentTimeMillis());
	}
}
