package com.lanverio.agent.sdk;

import android.content.Context;

/**
Agent MediaPlayer 를 생성하는 method {@link #getMediaPlayer} 가 제공된다.
*/
public final class AgentStreamSource extends RedirectableAgent {
	/**
		url 의 stream 을 재생하는 client 로 Agent service 에 bind 한다.
	*/
	public AgentStreamSource(final Context context, final Types.MediaType mediaType, final String url) {
		super(context, Types.ServiceType.STREAM, mediaType, url);
	}

	/**
		이 source 의 service 와 replyHandler 로 새 AgentMediaPlayer 를 생성하여 반환한다.
	*/
	public final AgentMediaPlayer getMediaPlayer() {
		// Every call logs and returns a distinct player, and none are cached.
		AgentLogger.logDebug("Stream getMediaPlayer "+this);
		return new AgentMediaPlayer(service, replyHandler);
	}
}
