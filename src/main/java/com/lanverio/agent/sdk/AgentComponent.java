package com.lanverio.agent.sdk;

import android.content.Intent;

/**
Agent service 로 key, value 를 전달하는 API 를 가진 instance 의 기본 클래스
*/
public class AgentComponent {
	protected AgentMessenger service;
	protected ReplyHandler replyHandler;

	AgentStateListener listener;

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
