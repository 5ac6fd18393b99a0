/*
 * Passes info events to the video view's invokeInfoListener. While progressEnabled is set,
 * platform buffering start and end events are dropped with false, because VideoProgressCheckTask
 * raises them itself.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class VideoInfoListener implements MediaPlayer.OnInfoListener {
	final AgentVideoView videoView;

	VideoInfoListener(AgentVideoView view) {
		videoView = view;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (videoView.progressEnabled) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				return false;
			}
		}
		return videoView.invokeInfoListener(mp, what, extra);
	}
}
