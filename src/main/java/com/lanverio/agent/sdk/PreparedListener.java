/*
 * Reports PREPARED for the owning player, then forwards the callback to the user's prepared
 * listener when set.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener{
	final AgentMediaPlayer owner;
	
	PreparedListener(AgentMediaPlayer player) {
		owner = player;
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp){
		AgentMediaPlayer.notifyStateFor(owner, Types.AgentPlayerState.PREPARED);
		if (owner.preparedListener != null){
			owner.preparedListener.onPrepared(mp);
		}
	}
}
