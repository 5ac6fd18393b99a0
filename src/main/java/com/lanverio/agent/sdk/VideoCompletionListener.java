/*
 * Dispatches COMPLETED from the video view to third parties, then calls the user's completion
 * listener when one is set.
 */
package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final AgentVideoView videoView;
	
	VideoCompletionListener(AgentVideoView view) {
		videoView = view;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp){
		videoView.dispatch3rdPartyState(Types.AgentPlayerState.COMPLETED);
		if (videoView.userCompletionListener != null){
			videoView.userCompletionListener.onCompletion(mp);
		}
	}

}
