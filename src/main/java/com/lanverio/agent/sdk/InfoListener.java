/*
 * Logs every info event and hands it to AgentMediaPlayer.handleInfo. While trackingEnabled is set,
 * platform buffering start and end events are dropped with false; ProgressCheckTask raises those
 * events itself through handleInfo.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class InfoListener implements MediaPlayer.OnInfoListener {
	final AgentMediaPlayer owner;

	InfoListener(AgentMediaPlayer player) {
		owner = player;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		AgentLogger.logDebug("AgentMediaPlayer " + "onInfo" + " what = " + what + " extra = " + extra);
		if (owner.trackingEnabled) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				return false;
			}
		}
		return AgentMediaPlayer.handleInfo(owner, mp, what, extra);
	}
}
