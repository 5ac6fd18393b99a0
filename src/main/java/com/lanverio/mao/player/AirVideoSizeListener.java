/*
 * Relays video size changes to AirPlayerVideoView.onVideoSizeChanged with the callback time. The
 * reported width and height are not passed, only the MediaPlayer and the timestamp.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

final class AirVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener  {
	final AirPlayerVideoView videoView;
	
	AirVideoSizeListener(AirPlayerVideoView airPlayerVideoView) {
		videoView = airPlayerVideoView;
	}
	
	public final void onVideoSizeChanged(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2) {
		AirPlayerVideoView.onVideoSizeChanged(videoView, paramMediaPlayer, System.currentTimeMillis());
	}
}
