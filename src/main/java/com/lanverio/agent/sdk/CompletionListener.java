/*
 * Reports COMPLETED for the owning player before passing the completion on to the user's listener,
 * if one is set.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
	final AgentMediaPlayer owner;
	
	CompletionListener(AgentMediaPlayer player) {
		owner = player;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp){
		AgentMediaPlayer.notifyStateFor(owner, Types.AgentPlayerState.COMPLETED);
		if (owner.completionListener != null){
			owner.completionListener.onCompletion(mp);
		}
	}

}
