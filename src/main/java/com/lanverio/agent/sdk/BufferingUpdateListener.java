/*
 * Reports BUFFER_UPDATED only when the percent changes, so callbacks of 40 then 40 notify once.
 * The user's buffering listener still receives every callback.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener{
	final AgentMediaPlayer owner;
	
	BufferingUpdateListener(AgentMediaPlayer player) {
		owner = player;
	}
	
	@Override
	public final void onBufferingUpdate(MediaPlayer mp, final int percent){
		if (owner.bufferPercent != percent){
			owner.bufferPercent = percent;
			AgentMediaPlayer.notifyStateFor(owner, Types.AgentPlayerState.BUFFER_UPDATED);
		}
		if (owner.bufferingUpdateListener != null){
			owner.bufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	}
}
