/*
 * Polls playback position to derive buffering start and end events for the player.
 */
package com.lanverio.agent.sdk;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;

final class ProgressCheckTask implements Runnable {
	final AgentMediaPlayer owner;
	
	ProgressCheckTask(AgentMediaPlayer player) {
		owner = player;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public final void run() {
		try {
			int position = AgentMediaPlayer.currentPositionOf(owner, owner.state);

			int nextAlarm = 2000;
			// At seekTarget 5000, a position of 4800 marks buffering and reports START once, with
			// the next check at 1000; a later 5200 reports END and returns to 2000. Equal values
			// count as still buffering.
			if (owner.seekTarget < position) {
				// 재생 위치가 seekTarget 을 지나면 버퍼링 종료로 본다
				if (owner.buffering) {
					owner.buffering = false;
					AgentMediaPlayer.handleInfo(owner, null, MediaPlayer.MEDIA_INFO_BUFFERING_END, -333);
				}
			} else {
				if (!owner.buffering) {
					owner.buffering = true;
					AgentMediaPlayer.handleInfo(owner, null, MediaPlayer.MEDIA_INFO_BUFFERING_START, -444);
				}
				nextAlarm = 1000;
			}
			// This call lives inside the try, so an exception stops the polling chain after it is
			// logged.
			AgentMediaPlayer.scheduleSeekFor(owner, position, nextAlarm);
		} catch (Throwable t) {
			AgentLogger.logErrorStack(t);
		}
	}
}
