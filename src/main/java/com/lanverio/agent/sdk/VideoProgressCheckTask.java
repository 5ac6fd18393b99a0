/*
 * Polls the video view's adjusted position to derive buffering events, using started as the
 * buffering flag.
 */
package com.lanverio.agent.sdk;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;

final class VideoProgressCheckTask implements Runnable {
	final AgentVideoView videoView;
	
	VideoProgressCheckTask(AgentVideoView view) {
		videoView = view;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public final void run() {
		try {
			int position = videoView.getAdjustedPosition(videoView.playerState);

			int nextAlarm = 2000;
			// With pendingSeekPosition 3000, a position of 2900 sets started, reports START once
			// and rechecks at 1000. Moving past 3000 reports END and goes back to 2000.
			if (videoView.pendingSeekPosition < position) {
				// 재생 위치가 pendingSeekPosition 을 지나면 버퍼링 종료로 본다
				if (videoView.started) {
					videoView.started = false;
					videoView.invokeInfoListener(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, -333);
				}
			} else {
				if (!videoView.started) {
					videoView.started = true;
					videoView.invokeInfoListener(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, -444);
				}
				nextAlarm = 1000;
			}
			// The reschedule sits inside the try, so an exception ends polling after it is logged.
			videoView.schedulePositionCheck(position, nextAlarm);
		} catch (Throwable t) {
			AgentLogger.logErrorStack(t);
		}
	}
}
