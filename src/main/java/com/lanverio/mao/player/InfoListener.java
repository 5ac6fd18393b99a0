/*
 * Logs each MediaPlayer info event for an APVideoView and turns buffering start and end into
 * playbackListener calls. It then offers the event to the view's optional info listener. Only that
 * listener's answer sets the return value: true when it handled the event, otherwise false,
 * including when it throws. The buffering calls run regardless of that answer.
 */
package com.lanverio.mao.player;

import android.media.MediaPlayer;

import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.log.Logger;

final class InfoListener implements MediaPlayer.OnInfoListener {
	final APVideoView videoView;
	InfoListener(APVideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		Logger.logWarning("MAOPLAYER", videoView.tag, ".onInfo(" + mp + "," + what + "," + extra + ")");
		
		boolean handled = false;
		
		try {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:                  
				if (videoView.playbackListener != null) {
					videoView.playbackListener.onBufferingStart(0);
				}			
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				if (videoView.playbackListener != null) {
					videoView.playbackListener.onBufferingEnd();
				}
				break;
			}
			
			if (videoView.infoListener != null) {
				handled = videoView.infoListener.onInfo(mp, what, extra);
			}
			if (handled) {
				return true;
			}			
		} catch (Throwable e) {
			DebugReporter.reportErrorDefault(videoView.tag, e);
		}
		return false;
	}
}
