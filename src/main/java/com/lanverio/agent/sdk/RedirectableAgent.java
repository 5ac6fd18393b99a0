package com.lanverio.agent.sdk;

import android.content.Context;

/**
Redirection API 로 활용될 instance 의 기본 클래스<br>
{@link AgentComponent} 를 상속받고 {@link #isRedirected()} method 만 추가되었다.
*/
public class RedirectableAgent extends AgentComponent{
	private boolean redirected;

	RedirectableAgent(final Context context, final Types.ServiceType serviceType, final Types.MediaType mediaType, final String url) {
		super(context, serviceType, mediaType, url);
	}

	/**
	 * Logs every call before returning the current redirected flag.
	 */
	public final boolean isRedirected(){
		AgentLogger.logDebug("isRedirected "+redirected);
		return redirected;
	}
}
