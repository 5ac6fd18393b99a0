/*
 * On playback end, sets the APVideoView's current and target state to PLAYBACK_COMPLETED, reports
 * playback stopped, then forwards to the completion listener. State changes first, so both
 * listeners see it; throwables are reported, not rethrown.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

import com.lanverio.mao.log.DebugReporter;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final APVideoView videoView;
	CompletionListener(APVideoView videoView) {
		this.videoView = videoView;
	}
	
	public final void onCompletion(MediaPlayer mp) 
	{
		try{
			APVideoView.changeState(videoView, VideoPlayerState.PLAYBACK_COMPLETED);
			videoView.setTargetState(VideoPlayerState.PLAYBACK_COMPLETED);
			if (videoView.playbackListener != null) {
				videoView.playbackListener.onPlaybackStopped();
			}
			if (videoView.completionListener != null) {
				videoView.completionListener.onCompletion(mp);
			}
		} catch (Throwable e) {
			DebugReporter.reportErrorDefault(videoView.tag, e);
		}
	}
}
