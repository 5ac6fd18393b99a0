/*
 * Stores each buffering percentage in the APVideoView's bufferPercentage, then passes it to the
 * view's optional buffering listener. Throwables are reported via DebugReporter and not rethrown.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

import com.lanverio.mao.log.DebugReporter;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final APVideoView videoView;
	BufferingListener(APVideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		try {
			videoView.bufferPercentage = percent;
			if (videoView.bufferingListener != null) {
				videoView.bufferingListener.onBufferingUpdate(mp, percent);
			}
		} catch (Throwable e) {
			DebugReporter.reportErrorDefault(videoView.tag, e);
		}
	}
}
