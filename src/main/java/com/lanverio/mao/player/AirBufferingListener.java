/*
 * Records each buffering percentage from the MediaPlayer on the owning AirPlayerVideoView, then
 * passes it to that view's optional buffering listener. Any throwable is reported through
 * DebugReporter under the view's tag rather than rethrown.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

import com.lanverio.mao.log.DebugReporter;

final class AirBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final AirPlayerVideoView videoView;
	
	AirBufferingListener(AirPlayerVideoView airPlayerVideoView) {
		videoView = airPlayerVideoView;
	}
	
	public final void onBufferingUpdate(MediaPlayer paramMediaPlayer, int paramInt) {
		try {
			videoView.bufferPercent = paramInt;
			if (videoView.bufferingUpdateListener != null) {
				videoView.bufferingUpdateListener.onBufferingUpdate(paramMediaPlayer, paramInt);
			}
		} catch (Throwable localThrowable) {
			DebugReporter.reportErrorDefault(videoView.tag, localThrowable);
		}
	}
}
