/*
 * Reports SEEK_DONE for the owning player, then forwards the callback to the user's seek-complete
 * listener when set.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener{
	final AgentMediaPlayer owner;
	
	SeekCompleteListener(AgentMediaPlayer player) {
		owner = player;
	}
	
	@Override
	public final void onSeekComplete(MediaPlayer mp){
		AgentMediaPlayer.notifyStateFor(owner, Types.AgentPlayerState.SEEK_DONE);
		if (owner.seekCompleteListener != null){
			owner.seekCompleteListener.onSeekComplete(mp);
		}
	}
}
