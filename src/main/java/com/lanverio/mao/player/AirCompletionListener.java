/*
 * Handles the end of playback for an AirPlayerVideoView. It sets both current and target state to
 * PLAYBACK_COMPLETED, tells the controller buffering has ended, then forwards to the view's
 * completion listener. The state changes happen first, so both callbacks see the completed state;
 * throwables are reported, not rethrown.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

import com.lanverio.mao.log.DebugReporter;

final class AirCompletionListener implements MediaPlayer.OnCompletionListener {
	final AirPlayerVideoView videoView;
	
	AirCompletionListener(AirPlayerVideoView airPlayerVideoView) {
		videoView = airPlayerVideoView;
	}
	
	public final void onCompletion(MediaPlayer paramMediaPlayer) {
		try {
			AirPlayerVideoView.updateCurrentState(this.videoView, AirPlayerState.PLAYBACK_COMPLETED);
			videoView.setTargetState(AirPlayerState.PLAYBACK_COMPLETED);
			if (videoView.controller != null) {
				videoView.controller.onBufferingEnd();
			}
			if (videoView.completionListener != null) {
				videoView.completionListener.onCompletion(paramMediaPlayer);
			}
		} catch (Throwable localThrowable) {
			DebugReporter.reportErrorDefault(videoView.tag, localThrowable);
		}
	}
}
