/*
 * Forwards MediaPlayer seek completion to the AirPlayerVideoView's optional seek listener, with no
 * state change of its own. A throwable from that listener is reported under the view's tag and
 * swallowed.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

import com.lanverio.mao.log.DebugReporter;

final class AirSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	final AirPlayerVideoView videoView;
	
	AirSeekCompleteListener(AirPlayerVideoView airPlayerVideoView) {
		videoView = airPlayerVideoView;
	}
	
	public final void onSeekComplete(MediaPlayer paramMediaPlayer) {
		try {
			if (videoView.seekCompleteListener != null) {
				videoView.seekCompleteListener.onSeekComplete(paramMediaPlayer);
			}
		} catch (Throwable localThrowable) {
			DebugReporter.reportErrorDefault(videoView.tag, localThrowable);
		}
	}
}
