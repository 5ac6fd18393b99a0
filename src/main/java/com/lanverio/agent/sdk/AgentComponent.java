package com.lanverio.agent.sdk;

import android.content.Context;
import android.content.Intent;

/**
Agent service 로 key, value 를 전달하는 API 를 가진 instance 의 기본 클래스
*/
public class AgentComponent {
	protected AgentMessenger service;
	protected ReplyHandler replyHandler;

	AgentStateListener listener;

	/**
	 * Binds to the agent service for one client of the given service and media type; the agent's
	 * replies go to replyHandler, on the calling thread's looper.
	 */
	AgentComponent(final Context context, final Types.ServiceType serviceType, final Types.MediaType mediaType, final String url) {
		replyHandler = new ReplyHandler();
		replyHandler.owner = this;
		service = new AgentMessenger(context, serviceType, mediaType, url, replyHandler);
	}

	/**
	key, value 를 Intent 의 Extra 로 담아 Agent service 로 전달한다.
	<br>service 가 없으면 아무것도 하지 않는다.
	@param key Intent 에 Extra 전달할 key.
	@param value Intent 에 Extra 전달할 value.
*/	
	public final void sendExtra(String key, String value){
		if (service != null){
			// A new Intent per call carries only this pair, and dispatch adds the shared agent
			// extras.
			Intent extra = new Intent();
			extra.putExtra(key, value);
			
			service.dispatch(extra);
		}
	}
}
