/*
 * Forwards seek completion to the APVideoView's optional seek listener without changing any state.
 * A throwable from that listener is reported under the view's tag and swallowed.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

import com.lanverio.mao.log.DebugReporter;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	final APVideoView videoView;
	
	SeekCompleteListener(APVideoView videoView) {
		this.videoView = videoView;
	}
	
	public final void onSeekComplete(MediaPlayer mp) {
		try {
			if (videoView.seekCompleteListener != null) {
				videoView.seekCompleteListener.onSeekComplete(mp);
			}			
		}  catch (Throwable e) {
			DebugReporter.reportErrorDefault(videoView.tag, e);
		}
	}
}
