/*
 * Logs each MediaPlayer info event for an AirPlayerVideoView as a warning and offers it to the
 * view's optional info listener. That listener's answer is returned. With no listener, or when the
 * listener throws (the throwable is reported), the result is false, so the event counts as
 * unhandled.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class AirInfoListener implements MediaPlayer.OnInfoListener {
	final AirPlayerVideoView videoView;
	
	AirInfoListener(AirPlayerVideoView airPlayerVideoView) {
		videoView = airPlayerVideoView;
	}
	
	public final boolean onInfo(MediaPlayer paramMediaPlayer, int paramInt1, int paramInt2) {
		Logger.logWarning("MAOPLAYER", videoView.tag, ".onInfo(" + paramMediaPlayer + "," + paramInt1 + "," + paramInt2 + ")");
		try {
			boolean handled = false;
			if (videoView.infoListener != null) {
				handled = videoView.infoListener.onInfo(paramMediaPlayer, paramInt1, paramInt2);
			}
			if (handled) {
				return true;
			}
			return false;
		} catch (Throwable localThrowable) {
			DebugReporter.reportErrorDefault(videoView.tag, localThrowable);
		}
		return false;
	}
}
