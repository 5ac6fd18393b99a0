package com.lanverio.agent.sdk;

import android.media.MediaPlayer;

/**
Agent 화면 재생 SDK prepared 이벤트를 관찰하는 listener
<br>3rd party 로 상태 변화 정보를 dispatch 하고 3rdParty PreparedListener 를 호출한다
*/
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener{
	final AgentVideoView videoView;
	
	VideoPreparedListener(AgentVideoView view) {
		videoView = view;
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp){
		// PREPARED reaches the agent first, and a null userPreparedListener is skipped.
		videoView.dispatch3rdPartyState(Types.AgentPlayerState.PREPARED);
		if (videoView.userPreparedListener != null){
			videoView.userPreparedListener.onPrepared(mp);
		}
	}
}
